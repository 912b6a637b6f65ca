package com.solnonor.in;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.androidquery.AQuery;
import com.pelrinor.util._AbstractHomeActivity;
import com.solnonor.in.db.Advert;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;

public class SplashActivity extends _AbstractHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("DishCamera", MODE_PRIVATE);
		aQuery = new AQuery(this);
		setContentView(R.layout.activity_splash);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// init runs on every resume, not only the first.
		init();
	}
	private void init(){
		Advert ad  = new ResourceTaker(this).getAdvert(System.currentTimeMillis() / 1000);
		if(ad.version != null){
			// Versions compare as numbers after removing dots and "beta", so "2.4.1beta" becomes
			// 241. Any other leftover text throws NumberFormatException outside the try below.
			String adversion = ad.version.replace(".", "").replace("beta", "");
			String appversion = getResources().getString(R.string.app_version).replace(".", "").replace("beta", "");
			// The guide is shown only when the app is at least the ad's version and the ad has a
			// path. Every other case goes to main.
			if(Double.parseDouble(appversion) >= Double.parseDouble(adversion)){
				if(ad.path == null || ad.path.equals("")){
					toMain();
				}else{
					toGuide(ad);
				}
			}else{
				toMain();
			}
		}else {
			toMain();
		}
		try {
			Log.d("parse city", "start to get city");
			Utils.parseCityList(this);
			// The city list is parsed on every launch, but search tags only while
			// "update_search_tag" is 0 or unset.
			if(sharedPreferences.getLong("update_search_tag",0) == 0){
				Log.d("parse city", "start to get city");
				Utils.parseSearchTagList(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void toGuide(final Advert ad){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				startActivity(new Intent(SplashActivity.this, GuideActivity.class).putExtra("path",ad.path).putExtra("keep_time", ad.keep_time));
			}
		}, 2 * 1000);
	}
	
	private void toMain(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// TutorialActivity clears this flag, so the tutorial appears once.
				if(sharedPreferences.getBoolean("show_240512_tutorials", true)){
					startActivity(new Intent(SplashActivity.this, TutorialActivity.class));
				}else{
					startActivity(new Intent(SplashActivity.this, MainFragmentActivity.class));
				}
			}
		}, 2 * 1000);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
