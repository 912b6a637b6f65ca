/*
 * Offers two ways to find new friends: a phone-number search screen, and a contacts screen chosen
 * by whether contacts were already imported. The back button only finishes the activity.
 */
package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;

public class NewFriendActivity extends _AbstractActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		aQuery = new AQuery(this);
		init();
	}

	private void init(){
		aQuery.id(R.id.back_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aQuery.id(R.id.layoutSearchPhone).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(NewFriendActivity.this,
						SearchPhoneActivity.class));
			}
		});

		aQuery.id(R.id.layoutContactList).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If contacts were already imported, the contact list opens directly; otherwise
				// the import screen opens first. Both screens get fromNewFriend set to true.
				if (new ResourceTaker(NewFriendActivity.this).checkContactListImported())
					startActivity(new Intent(NewFriendActivity.this,
							ContactListActivity.class)
							.putExtra("fromNewFriend", true));
				else
					startActivity(new Intent(NewFriendActivity.this,
							ImportContactActivity.class)
							.putExtra("fromNewFriend", true));

			}
		});
	}
}
