/*
 * Collects a name, phone, address and optional note to redeem the gift whose id arrives in the
 * intent extra "id", defaulting to 0. init wires the submit button and pre-fills the three contact
 * fields from sharedPreferences. Submit checks that the three fields are not blank, posts them
 * with the auth token, and shows a success dialog on result 1. Pressing that dialog's button
 * stores the contact fields for the next visit and closes the screen.
 */
package com.solnonor.in;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.taker.ResourceTaker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemActivity extends _AbstractActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem);
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RedeemActivity.this.finish();
			}
		});
		
		
		init();
	}
	
	private void init(){
		cQuery.id(R.id.btnSubmit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengLog("redeem_done");
				// The check trims the text, but the values sent below are the raw text,
				// surrounding spaces included.
				if(cQuery.id(R.id.etName).getText().toString().trim().equals("")
						|| cQuery.id(R.id.etPhone).getText().toString().trim().equals("")
						|| cQuery.id(R.id.etAddress).getText().toString().trim().equals("")
						){
					new CustomPopupDialog(RedeemActivity.this)
					.setContent("请输入完整用户信息").setFirstButton("确定", new View.OnClickListener() {
						public void onClick(View view) {

						}
					}).show();
				}else{
					showLoadingDialog();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("auth_token", ResourceTaker.userInfo.authToken);
					params.put("gift_id", getIntent().getIntExtra("id", 0));
					params.put("name", cQuery.id(R.id.etName).getText().toString());
					params.put("phone", cQuery.id(R.id.etPhone).getText().toString());
					params.put("address", cQuery.id(R.id.etAddress).getText().toString());
					params.put("note", cQuery.id(R.id.etNote).getText().toString());
					if(cQuery.id(R.id.etNote).getText() != null) UmengLog("redeem_mark");
					cQuery.ajax(ResourceTaker.getRedeem(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
						public void callback(String url, JSONObject object, AjaxStatus status) {
							// The loading dialog is hidden on any reply; a null reply or a result
							// other than 1 shows nothing more.
							hideLoadingDialog();
							if(object != null){
	
								try {
									if(object.getInt("result_code") == 1){
										new CustomPopupDialog(RedeemActivity.this)
										.setContent("兑换成功")
										.setFirstButton("确定", new View.OnClickListener() {
											public void onClick(View view) {
												// Contact details are written only here, after a
												// successful redeem and the user's press, so failed
												// attempts leave the stored ones as they were.
												SharedPreferences.Editor e = sharedPreferences.edit();
												e.putString("redeem_name", cQuery.id(R.id.etName).getText().toString());
												e.putString("redeem_phone", cQuery.id(R.id.etPhone).getText().toString());
												e.putString("redeem_address", cQuery.id(R.id.etAddress).getText().toString());
												e.commit();
												finish();
											}
										}).show(); 
	
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
	
							}}
					});
				}
			}
		});
		
		// A null default marks a key that was never saved, so the fields stay as inflated on the
		// first visit.
		if (sharedPreferences.getString("redeem_name", null) != null)
			cQuery.id(R.id.etName).text(sharedPreferences.getString("redeem_name", null));
		if (sharedPreferences.getString("redeem_phone", null) != null)
			cQuery.id(R.id.etPhone).text(sharedPreferences.getString("redeem_phone", null));
		if (sharedPreferences.getString("redeem_address", null) != null)
			cQuery.id(R.id.etAddress).text(sharedPreferences.getString("redeem_address", null));
	}
}
