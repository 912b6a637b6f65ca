/*
 * Walks by clicks from the mine tab through settings to the about screen. Each screen is built
 * from the intent the previous one started, and the test checks the version line shown.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsTheVersionLine() throws Exception {
		openTab(100001, R.id.tab_mine).findViewById(R.id.txtSetting).performClick();
		started(SettingsActivity.class).findViewById(R.id.txtAbout).performClick();
		Activity about = started(AboutActivity.class);
		assertEquals("当前版本：2.4.1", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
	}
}
