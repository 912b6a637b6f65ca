/*
 * Shows a single-picture tutorial, clearing the "show_tutorials" flag as soon as it opens so the
 * flag is off even if the user leaves early; the entry button closes it and opens the main screen.
 */
package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrinor.util._AbstractActivity;

/**
 * 新手使用指南
 */
public class TutorialOnePictureActivity extends _AbstractActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_onpicture_activity);
		sharedPreferences.edit().putBoolean("show_tutorials", false).apply();
		
		
		cQuery.id(R.id.btnEntry).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(TutorialOnePictureActivity.this, MainFragmentActivity.class));
			}
		});
	}

}
