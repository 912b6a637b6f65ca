package com.solnonor.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewFriendActivityTest extends AppTest {

	private Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void opensPhoneSearchAndTheContactsImportOrList() {
		signIn(100001);
		Activity newFriend = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		assertEquals(SearchPhoneActivity.class.getName(), click(newFriend, R.id.layoutSearchPhone).getComponent().getClassName());
		Intent contacts = click(newFriend, R.id.layoutContactList);
		assertEquals(ImportContactActivity.class.getName(), contacts.getComponent().getClassName());
		assertTrue(contacts.getBooleanExtra("fromNewFriend", false));

		prefs().edit().putString("imported_uids", "100003,100001").commit();
		assertEquals(ContactListActivity.class.getName(), click(newFriend, R.id.layoutContactList).getComponent().getClassName());
		newFriend.findViewById(R.id.back_btn).performClick();
		assertTrue(newFriend.isFinishing());
	}
}
