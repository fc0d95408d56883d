/*
 * Checks the learn list, which renders the cities and ports of the enabled groups on the active
 * settings page as HTML in a WebView. A name link calls the page's appHandler bridge, which opens
 * the map screen for that answer number.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.open;
import static com.cytario.triparoundtheworld.AMTripAroundTheWorldTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AMLearnListViewTest {

	private static ShadowWebView page(AMLearnListView list) {
		return shadowOf((WebView) list.findViewById(R.id.listWebView));
	}

	@Test
	public void theListHoldsTheActiveGroupsAndANameOpensItsMap() {
		// Group 3 is on the other page, so with group 2 off only group 1 is listed: answers 1 to 6
		// and the ports 501 and 502.
		prefs().edit().putBoolean("settingGroup2", false).commit();
		AMLearnListView list = open(AMLearnListView.class).get();
		String html = page(list).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<table class='list-table'>"));
		assertTrue(html, html.contains("<a href=\"javascript:appHandler.navigateMap(1)\">Paris</a></td><td>PAR</td>"));
		assertTrue(html, html.contains("navigateMap(502)"));
		assertFalse(html, html.contains("Tokyo"));
		assertFalse(html, html.contains("New York"));

		((AMLearnListHandler) page(list).getJavascriptInterface("appHandler")).navigateMap(5);
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(AMMapView.class.getName(), map.getComponent().getClassName());
		assertEquals(5, map.getIntExtra("cityID", 0));
	}

	@Test
	public void nothingIsLoadedWithoutAnActiveGroup() {
		// Group 3 is the only group on the SPAddition page, so turning it off and making that page
		// active leaves nothing to list and no HTML is loaded.
		prefs().edit().putBoolean("settingGroup3", false).putInt("settingActivePage", AMSettingsPage.SPAddition).commit();
		AMLearnListView list = open(AMLearnListView.class).get();
		assertNull(page(list).getLastLoadDataWithBaseURL());
	}
}
