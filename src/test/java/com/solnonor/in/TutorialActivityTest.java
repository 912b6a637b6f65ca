/*
 * Checks both tutorial screens. The paged one clears show_240512_tutorials when it starts, and
 * shows its entry button only on the fourth page, over a #fbf4d9 background; its to-main button
 * finishes it and opens the main screen. The one-picture screen clears show_tutorials, and its
 * entry button enters the main screen.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TutorialActivityTest extends AppTest {

	@Test
	public void pagesToTheEntryOnTheLastPageAndHandsOverOnce() {
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertFalse(prefs().getBoolean("show_240512_tutorials", true));
		View entry = tutorial.findViewById(R.id.btnEntry);
		assertEquals(View.GONE, entry.getVisibility());

		((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(3);
		// Page index 3 is the fourth page, the only one on which the entry button is expected to
		// show.
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertEquals(Color.parseColor("#fbf4d9"), ((ColorDrawable) tutorial.findViewById(R.id.layout_tutor).getBackground()).getColor());
		((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(1);
		// Going back to page 1 hides the button again, so its visibility follows the current page
		// instead of staying on once shown.
		assertEquals(View.GONE, entry.getVisibility());

		tutorial.findViewById(R.id.btnToMain).performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void onePictureTutorialEntersMain() {
		Activity tutorial = Robolectric.buildActivity(TutorialOnePictureActivity.class).setup().get();
		assertFalse(prefs().getBoolean("show_tutorials", true));
		tutorial.findViewById(R.id.btnEntry).performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}
}
