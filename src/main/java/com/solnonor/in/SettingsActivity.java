/*
 * Wires three tappable views of the settings layout. Back finishes this screen, and the about and
 * terms rows each start their own screen on top of it, so settings stays underneath. It loads no
 * data and keeps no state.
 */
package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelrinor.util._AbstractActivity;

/** The mine tab's settings: the about screen and the terms of service. */
public class SettingsActivity extends _AbstractActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.txtAbout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
			}
		});
		findViewById(R.id.txtTerms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, TNCActivity.class));
			}
		});
	}
}
