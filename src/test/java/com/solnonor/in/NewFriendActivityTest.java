/*
 * Checks where NewFriendActivity leads. Phone search opens its own screen. The contacts entry
 * opens the import screen with fromNewFriend set, or the contact list once imported_uids is
 * stored. Back finishes the screen.
 */
package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class NewFriendActivityTest extends AppTest {

	/**
	 * Clicks the view and returns the next intent the screen started, or null if it started none.
	 */
	private Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void opensPhoneSearchAndTheContactsImportOrList() throws Exception {
		openTab(100001, R.id.tab_friends).findViewById(R.id.btnAddFriend).performClick();
		Activity newFriend = started(NewFriendActivity.class);
		assertEquals(SearchPhoneActivity.class.getName(), click(newFriend, R.id.layoutSearchPhone).getComponent().getClassName());
		Intent contacts = click(newFriend, R.id.layoutContactList);
		assertEquals(ImportContactActivity.class.getName(), contacts.getComponent().getClassName());
		assertTrue(contacts.getBooleanExtra("fromNewFriend", false));

		// With uids already imported, the same entry leads to the list instead of the import
		// screen.
		prefs().edit().putString("imported_uids", "100003,100001").commit();
		assertEquals(ContactListActivity.class.getName(), click(newFriend, R.id.layoutContactList).getComponent().getClassName());
		newFriend.findViewById(R.id.back_btn).performClick();
		assertTrue(newFriend.isFinishing());
	}
}
