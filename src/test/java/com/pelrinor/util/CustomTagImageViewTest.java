/*
 * Tests the tag layer of a photo through its public calls and raw touch events. A listener turns
 * each callback into a string in calls, so each test checks the order of callbacks as well as the
 * view's tag list. The tests cover three things: the limit of five tags with one location, whether
 * tags must lie inside a square the width of the screen, and dragging a tag compared with input
 * mode. Tags are added as zero-size rects, which the view widens to fit their text.
 */
package com.pelrinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solnonor.in.AppTest;
import com.solnonor.in.data.PostTag;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CustomTagImageViewTest extends AppTest {

	private CustomTagImageView view;
	/**
	 * Callbacks in the order they arrive. JUnit builds a new instance for each test, so the list
	 * starts empty in every test.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void makeView() {
		view = new CustomTagImageView(context());
		view.setOnNewTagListener(new CustomTagImageView.OnTagListener() {
			public void onNewTagInputRequired(CustomTagImageView.Tag tag) {
				calls.add("input " + tag.content);
			}

			public void onEditTagInputRequired(CustomTagImageView.Tag tag) {
				calls.add("edit " + tag.content);
			}

			public void onOverLimited() {
				calls.add("over");
			}

			public void onLocationLimited() {
				calls.add("location");
			}
		});
	}

	@Test
	public void takesFiveTagsWithOneLocation() {
		// The second location is refused with "location", and the first stays. Adding tags before
		// setEdit(true) is expected to ask for no input.
		view.addTag(at(10, 10), "广州 · 面馆", PostTag.LOCATION);
		view.addTag(at(10, 60), "另一家", PostTag.LOCATION);
		view.setEdit(true);
		// Of the tags added in edit mode, only this price tag is expected to ask for input. The
		// three normal tags add without a callback.
		view.addTag(at(10, 110), "0", PostTag.PRICE);
		for (int i = 0; i < 3; i++) {
			view.addTag(at(10, 160 + 40 * i), "好吃" + i, PostTag.NORMAL);
		}
		// One location, one price and three normal tags make five, so this sixth tag only raises
		// "over".
		view.addTag(at(10, 300), "第六个", PostTag.NORMAL);
		assertEquals(List.of("location", "input 0", "over"), calls);
		assertEquals(5, view.getAllTags().size());

		// Once the first tag's content is empty, a new location still fits. The count stays at
		// five and the new tag comes last, so the emptied tag counts against neither the limit nor
		// the one-location rule.
		view.getAllTags().get(0).content = "";
		view.addTag(at(10, 10), "换一家", PostTag.LOCATION);
		assertEquals(5, view.getAllTags().size());
		assertEquals("换一家", view.getAllTags().get(4).content);
	}

	@Test
	public void tagsMustLieOnThePhoto() {
		int side = context().getResources().getDisplayMetrics().widthPixels;
		view.addTag(at(10, 10), "好吃", PostTag.NORMAL);
		CustomTagImageView.Tag tag = view.getAllTags().get(0);
		assertTrue(view.checkTagValid());
		// The zero-width rect from at() has been widened to more than 34 pixels for the text.
		assertTrue(tag.position.right > tag.position.left + 34);

		// With a left of side - 20 and a width over 34, the right edge passes the photo's side.
		tag.position.offsetTo(side - 20, 10);
		assertFalse(view.checkTagValid());
		tag.position.offsetTo(10, side - 5);
		assertFalse(view.checkTagValid());
		tag.position.offsetTo(10, 10);
		// Tags with empty content, including one added left of the photo, are expected not to make
		// the layer invalid.
		tag.content = "";
		view.addTag(at(-5, 10), "", PostTag.NORMAL);
		assertTrue(view.checkTagValid());
	}

	/** A drag moves a tag without asking to edit it; while the user types, touches leave tags be. */
	@Test
	public void aDragMovesATagAndTypingLocksTheTags() {
		view.addTag(at(10, 10), "好吃", PostTag.NORMAL);
		CustomTagImageView.Tag tag = view.getAllTags().get(0);
		// The down at (20, 20) lands on the tag at (10, 10). The move to (60, 80) shifts it by
		// (40, 60), so its top-left becomes (50, 70) and its size stays the same.
		touch(MotionEvent.ACTION_DOWN, 20, 20);
		touch(MotionEvent.ACTION_MOVE, 60, 80);
		touch(MotionEvent.ACTION_UP, 60, 80);
		assertEquals(new Rect(50, 70, 50 + tag.position.width(), 70 + tag.position.height()), tag.position);

		view.inputMode(true);
		touch(MotionEvent.ACTION_DOWN, 60, 80);
		touch(MotionEvent.ACTION_UP, 60, 80);
		// An empty list proves two things: the drag above asked for no edit, and the tap while
		// typing reached no tag.
		assertTrue(calls.isEmpty());
	}

	/**
	 * Builds a one-pointer event stamped now and passes it straight to onTouchEvent, bypassing the
	 * view's dispatch.
	 */
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static Rect at(int left, int top) {
		return new Rect(left, top, left, top);
	}
}
