/*
 * Shows the agreement HTML cached in preferences under "tnc", fetching it from the agreement URL
 * only when the cache is empty and rendering once the reply is stored.
 */
package com.solnonor.in;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;

import org.json.JSONException;
import org.json.JSONObject;

public class TNCActivity extends _AbstractActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tnc);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(sharedPreferences.getString("tnc", "").equals("")){
			long lastUpdate = sharedPreferences.getLong("tnc_last_update", 0);
			// Sends the last stored update time (0 on first fetch) and kind=2.
			cQuery.ajax(ResourceTaker.getAgreementURL()  + "?updated_at=" + lastUpdate + "&kind=2", JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object, AjaxStatus status) {
					// A null reply or one without "content" leaves the page blank, with no retry.
					if(object != null && object.has("content")){
						SharedPreferences.Editor edit = sharedPreferences.edit();
						try {
							edit.putString("tnc", object.getString("content"));
							// The content is put first, so it is still cached if reading
							// "updated_at" throws.
							edit.putLong("tnc_last_update", object.getLong("updated_at"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						edit.commit();
						init();
					}
				}
			});
		}else{
			init();
		}
		
		
	}
	
	private void init(){
		// A transparent color, so the layout background shows through.
		cQuery.id(R.id.wvContent).getWebView().setBackgroundColor(Color.TRANSPARENT);
		// Renders the cached HTML with no base URL; an empty cache gives an empty page.
		cQuery.id(R.id.wvContent).getWebView().loadDataWithBaseURL(null, sharedPreferences.getString("tnc",""), "text/html", "UTF-8", null);
	}
}
