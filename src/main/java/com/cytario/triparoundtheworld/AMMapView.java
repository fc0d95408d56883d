/*
 * Activity that shows a city's map: it reads the cityID extra, looks up the semicolon-separated
 * answerN string for that id and shows the city name and code in a label. The web view stacks two
 * asset images, named in that string, at the same position: the base picture first and the
 * question picture over it.
 */
package com.cytario.triparoundtheworld;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

public class AMMapView extends Activity {

	/**
	 * In String.format, %% yields a literal percent; the two %s take picture names without the
	 * .png suffix.
	 */
	private static final String keyImageMask =
			"<html><head> <style type='text/css'> " +
			"img {position:absolute; width:100%%; left:0px; top:0px;}" +
			"body {background-color: #EFEFF4;}</style> " +
			"<meta name='viewport' content='height=device-width," +
			"width=device-width,minimum-scale=0.5, maximum-scale=1.5' /></head> " +
			"<body>  <img src='%s.png'/>  <img src='%s.png'/></body></html>";

	
	private WebView _mapWebView = null;
	private TextView _infoLabel = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_view);

		_mapWebView = (WebView) findViewById(R.id.mapWebView);
		_infoLabel = (TextView) findViewById(R.id.infoLabel);
		
        Bundle extras = getIntent().getExtras();
        // Set by AMLearnListView.javascriptNavigateMap.
        int cityID = extras.getInt("cityID");
        showMap(cityID);
	}

	public void showMap(int cityID) {

		String stringUri = String.format("answer%d", cityID);
        String[] listItems = getResources().getString(resourceStringFromUri(stringUri)).split(";");
        String cityName = listItems[0];
        // Fields 2 and 4 name the pictures; fields 0 and 5 give the name and code.
        String questionPictureName = listItems[2];
        String basePictureName = listItems[4];
        String cityCode = listItems[5];

        String infoLabelMask = "%s - %s";
        _infoLabel.setText(String.format(infoLabelMask, cityName, cityCode));
        
        String questionHtml = String.format(keyImageMask, basePictureName, questionPictureName);
        // The asset base URL lets the relative img sources load from the app assets.
        _mapWebView.loadDataWithBaseURL("file:///android_asset/", questionHtml, "text/html", "utf-8", null);
	}

	private int resourceStringFromUri(String uri) {
	    return getResources().getIdentifier(uri, "string", getPackageName());
	}
}
