/*
 * Opens the map screen for answer 7 and checks that the label joins the city name and its code,
 * and that the WebView HTML places the continent base image next to the city's picture.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AMMapViewTest {

	@Test
	public void theMapShowsTheCityAndItsPictures() {
		// The map screen reads the answer number from the cityID extra, the same key the learn
		// list sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AMMapView.class).putExtra("cityID", 7);
		AMMapView map = Robolectric.buildActivity(AMMapView.class, intent).setup().get();
		assertEquals("Tokyo - TYO", text(map, R.id.infoLabel));
		String html = shadowOf((WebView) map.findViewById(R.id.mapWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<img src='base_asia.png'/>  <img src='q_tokyo.png'/>"));
	}
}
