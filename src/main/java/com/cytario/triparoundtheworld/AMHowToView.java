/*
 * Activity that shows a how-to screen by loading the bundled about.html asset into the layout's
 * web view.
 */
package com.cytario.triparoundtheworld;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AMHowToView extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);
		WebView webView = (WebView) findViewById(R.id.howtoWebView);
		webView.loadUrl("file:///android_asset/about.html");
	}

}
