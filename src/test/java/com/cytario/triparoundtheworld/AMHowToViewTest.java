/*
 * Checks that the how-to screen loads its page from the app's bundled assets, and that the asset
 * exists and is not empty.
 */
package com.cytario.triparoundtheworld;

import static com.cytario.triparoundtheworld.AMFlipViewTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AMHowToViewTest {

	@Test
	public void theBundledPageIsShown() throws Exception {
		AMHowToView howto = open(AMHowToView.class).get();
		String url = shadowOf((WebView) howto.findViewById(R.id.howtoWebView)).getLastLoadedUrl();
		assertEquals("file:///android_asset/about.html", url);
		// Stripping the android_asset prefix leaves the asset path, about.html, which AssetManager
		// opens; a read of at least 0 proves there is a first byte.
		try (InputStream page = howto.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(page.read() >= 0);
		}
	}
}
