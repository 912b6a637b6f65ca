package com.solnonor.in;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainFragmentActivityTest extends AppTest {

	@Test
	public void picksTabs() {
		signIn(100001);
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.tab_discover).isSelected());
		activity.findViewById(R.id.tab_mine).performClick();
		assertTrue(activity.findViewById(R.id.tab_mine).isSelected());
	}
}
