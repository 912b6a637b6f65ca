/*
 * Picks the first screen after a two-second splash: an advert guide when the advert's version is
 * not newer than the app's and it has a path, otherwise the tutorial or the main screen. Each
 * resume makes this choice again and reparses city data, plus search tags until they have been
 * loaded.
 */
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

	/** Holds the hand-over, which a pause cancels and the next resume's init posts again. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, before init reads it on the first resume.
		sharedPreferences = getSharedPreferences("DishCamera", MODE_PRIVATE);
		aQuery = new AQuery(this);
		setContentView(R.layout.activity_splash);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
	private void init(){
		Advert ad  = new ResourceTaker(this).getAdvert(System.currentTimeMillis() / 1000);
		// An advert with no version always leads to the main route.
		if(ad.version != null){
			// Versions compare dotted part by dotted part, each as the number it starts with and a
			// missing part as 0, so "2.4.1beta" equals 2.4.1 and 2.10 is newer than 2.4.1.
			String[] adversion = ad.version.split("\\.");
			String[] appversion = getResources().getString(R.string.app_version).split("\\.");
			int compare = 0;
			for (int i = 0; compare == 0 && i < Math.max(adversion.length, appversion.length); i++) {
				compare = Long.compare(versionPart(appversion, i), versionPart(adversion, i));
			}
			// A compare of 0 or more means the app is at least the advert's version. For app "2.4"
			// and advert "2.4.1", the third parts are 0 and 1, giving -1, so the main route is
			// taken.
			if(compare >= 0){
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
		// Runs on the main thread right after the hand-over is scheduled; any exception is logged
		// and dropped, so the delayed navigation still happens.
		try {
			Log.d("parse city", "start to get city");
			Utils.parseCityList(this);
			// Search tags are parsed only while "update_search_tag" is absent or 0.
			if(sharedPreferences.getLong("update_search_tag",0) == 0){
				Log.d("parse city", "start to get city");
				Utils.parseSearchTagList(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** The number that part i of a dotted version starts with: 0 when it has none. */
	private static long versionPart(String[] version, int i) {
		// At most 18 leading digits are kept, so Long.parseLong cannot overflow.
		String digits = i < version.length ? version[i].replaceAll("^(\\d{0,18}).*$", "$1") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	private void toGuide(final Advert ad){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				startActivity(new Intent(SplashActivity.this, GuideActivity.class).putExtra("path",ad.path).putExtra("keep_time", ad.keep_time));
			}
		}, 2 * 1000);
	}
	
	private void toMain(){
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				// Defaults to true; TutorialActivity sets it false, so the tutorial appears until
				// it has been opened once.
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
