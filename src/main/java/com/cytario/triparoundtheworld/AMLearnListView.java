/*
 * Activity that lists the learning entries for the chosen settings page in a web view and opens a
 * map for any entry picked on that page. loadDefaults reads the active page and group flags from
 * shared preferences, and loadLearnList then joins the listHTMLN string of every active group on
 * that page into one HTML table. Page scripts reach javascriptNavigateMap through the appHandler
 * bridge, which starts AMMapView with the city id.
 */
package com.cytario.triparoundtheworld;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.ArrayList;

@SuppressLint( { "SetJavaScriptEnabled", "DefaultLocale" })
public class AMLearnListView extends Activity {

	// %s receives the joined table rows; the relative css path resolves against the asset base URL
	// used when loading.
	private static final String keyListMask = "<?xml version='1.0' encoding='utf-8'?><html>"
			+ "<head><link href='css/style.css' rel='stylesheet' media='screen' type='text/css'/>"
			+ "</head><body><table class='list-table'>%s</table></body></html>";

	// List of settings groups
	private ArrayList<AMSettingsGroup> m_settings = null;

	// Page list view
	private WebView _listWebView;

	private int _activePage = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.learn_list);

		// Must run before loadLearnList, which reads m_settings and _activePage.
		loadDefaults();

		_listWebView = (WebView) findViewById(R.id.listWebView);

		// JavaScript must be enabled for page scripts to call appHandler.navigateMap.
		_listWebView.getSettings().setJavaScriptEnabled(true);
		_listWebView.addJavascriptInterface(new AMLearnListHandler(this),"appHandler");

		loadLearnList();
	}

	public void javascriptNavigateMap(int id) {
		Intent intent = new Intent(AMLearnListView.this, AMMapView.class);

		// AMMapView reads this extra in its onCreate.
		intent.putExtra("cityID", id);
		startActivity(intent);
	}

	@SuppressWarnings("static-access")
	private void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("TripAppDefaults", MODE_PRIVATE);
		AMGlobals.checkVersionReset(this, settings);
		
		_activePage = settings.getInt("settingActivePage", AMSettingsPage.SPDefault);

		m_settings = AMGlobals.getGroupSettings(this);
		for (int i = 0; i < m_settings.size(); i++) {
			boolean active = settings.getBoolean(String.format("settingGroup%d", i + 1), m_settings.get(i).isActive);
			 m_settings.get(i).isActive = active;
		}

	}

	private void loadLearnList() {
		String groupsHTML = "";
		// Load questions

		for (int i = 0; i < m_settings.size(); i++) {
			AMSettingsGroup curSettings = m_settings.get(i);

			if (curSettings.page == _activePage) {
				if (curSettings.isActive) {
					// Resource names use 1-based group numbers, so group index 0 reads listHTML1.
					String stringUri = String.format("listHTML%d", i + 1);
					groupsHTML += getResources().getString(resourceStringFromUri(stringUri));
				}
			}
		}

		// With no active group on the page nothing is loaded, and the view stays blank.
		if (groupsHTML.length() > 0) {
			String questionHtml = String.format(keyListMask, groupsHTML);

			_listWebView.loadDataWithBaseURL("file:///android_asset/", questionHtml, "text/html", "utf-8", null);
		}
	}

	private int resourceStringFromUri(String uri) {
		return getResources().getIdentifier(uri, "string", getPackageName());
	}
}
