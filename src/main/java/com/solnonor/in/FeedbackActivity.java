/*
 * Sends user feedback text, plus an optional contact number, to the feedback endpoint together
 * with the signed-in user's token. The back button logs an analytics event and closes the screen.
 * The send button logs an event and checks that the text isn't blank before posting. On
 * result_code 1 it shows a tick popup for 1.5 seconds, and dismissing that popup closes the
 * screen. Blank text shows a one-button warning dialog instead.
 */
package com.solnonor.in;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈界面
 *
 */
public class FeedbackActivity extends _AbstractActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is logged before finish, so it is recorded on every back press.
                MobclickAgent.onEvent(FeedbackActivity.this, "mine_feedback");
                finish();
            }
        });

                init();
    }

    
    private void init() {
    	cQuery.id(R.id.btnSend).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(FeedbackActivity.this, "mine_feedback_send");
				// Text that is only whitespace counts as blank. The content sent is the untrimmed
				// text.
				if((cQuery.id(R.id.edFeedback).getText().toString() != null) && !(cQuery.id(R.id.edFeedback).getText().toString().trim().equals(""))) {
					Map<String, Object> params = new HashMap<String, Object>();
					// This reads ResourceTaker.userInfo.authToken, and no login check is done on
					// this screen.
					params.put("auth_token", ResourceTaker.userInfo.authToken);
					params.put("content", cQuery.id(R.id.edFeedback).getText().toString());
					params.put("app", "msxx");
					
					// The contact field is added only when it holds non-blank text, so an empty
					// field sends no "contact" key.
					if(((cQuery.id(R.id.edPhoneNumber).getText().toString() != null) && !(cQuery.id(R.id.edPhoneNumber).getText().toString().trim().equals("")))) {
						params.put("contact", cQuery.id(R.id.edPhoneNumber).getText().toString());
					}
					cQuery.ajax(ResourceTaker.getFeedbackURL(), params, JSONObject.class, new AjaxCallback<JSONObject>(){
						@Override
						public void callback(String url, JSONObject object,	AjaxStatus status) {
							// A null response, or any result_code other than 1, leaves the screen
							// open with no message. A missing result_code throws JSONException,
							// which is only printed.
							if(object != null) {
								Log.i(getClass().getName(), object.toString());
								try {
									if(object.getInt("result_code") == 1) {
										new CustomPopupNoButton(FeedbackActivity.this).setContent(getString(R.string.login_sms_code_sent)).setIcon(R.drawable.tick).setListener(new CustomPopupNoButton.CustomPopupListener() {
											@Override
											public void onDismiss() {
												// The screen closes only once the 1500 ms popup is
												// dismissed.
												finish();
											}
										}).show(1500L);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
					});
				} else {
					// The single button's handler is empty, so the feedback text stays in place
					// for editing.
					new CustomPopupDialog(FeedbackActivity.this).setContent(getString(R.string.feedback_null_popup)).setFirstButton(R.string.text_yes, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
						}
					}).show();
				}
			}
		});
    }
}
