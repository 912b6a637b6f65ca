package com.solnonor.in;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsTheVersionLine() {
		Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本：2.4.1", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
	}
}
