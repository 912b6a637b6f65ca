/*
 * Opens the terms screen from settings. It checks that the screen caches the seeded agreement's
 * content in preferences under tnc, stores 1700000000 under tnc_last_update, and loads the content
 * into its WebView. With the server stopped, a fresh screen still shows text containing 用户协议.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TNCActivityTest extends AppTest {

	private String shown(Activity tnc) {
		// This reads the shadow's record of the last loadDataWithBaseURL call, which is the HTML
		// handed to the WebView rather than what it renders.
		return shadowOf((WebView) tnc.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void loadsTheTermsCachesAndShowsThem() throws Exception {
		openTab(100001, R.id.tab_mine).findViewById(R.id.txtSetting).performClick();
		started(SettingsActivity.class).findViewById(R.id.txtTerms).performClick();
		final Activity tnc = started(TNCActivity.class);
		waitFor(() -> !prefs().getString("tnc", "").isEmpty());
		String terms = server.store.seed.getAsJsonObject("agreements").getAsJsonObject("2").get("content").getAsString();
		assertEquals(terms, prefs().getString("tnc", ""));
		assertEquals(1700000000L, prefs().getLong("tnc_last_update", 0));
		assertEquals(terms, shown(tnc));

		server.stop();
		Activity again = Robolectric.buildActivity(TNCActivity.class).setup().get();
		assertTrue(shown(again).contains("用户协议"));
	}
}
