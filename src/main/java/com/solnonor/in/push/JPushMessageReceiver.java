/*
 * Handles JPush broadcasts by action: it uploads a new registration id, refreshes the message box
 * when some notifications arrive, opens a screen chosen by msg_type when a notification is tapped,
 * and logs connection changes. refreshMessageBox fetches pending messages and applies friend
 * requests, acceptances, deletions, rejections and POI merges. For merges it rewrites locally
 * saved CheckDraft records, which are kept as Base64 serialized objects joined by "-" under
 * "poi_oldkey". getCheckpoi and saveCheckpoi share oldpoiListData and the sharedPreferences field,
 * which is only assigned in refreshMessageBox. For that reason the two helpers only work once
 * refreshMessageBox has run.
 */
package com.solnonor.in.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnonor.in.DateDetailActivity;
import com.solnonor.in.DateManageActivity;
import com.solnonor.in.DiaryActivity;
import com.solnonor.in.EventActivity;
import com.solnonor.in.MainFragmentActivity;
import com.solnonor.in.PostDetailActivity;
import com.solnonor.in.RecommendUserActivity;
import com.solnonor.in.RedeemHistoryV2Activity;
import com.solnonor.in.TagDetialActivity;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.taker.ResourceTaker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * Working copy of the saved CheckDraft records. getCheckpoi fills it, the merge loop edits it
     * in place, and saveCheckpoi writes it back.
     */
    private List<Object> oldpoiListData=new ArrayList<Object>();
    /**
     * Null until refreshMessageBox assigns the "DishCamera" preferences. getCheckpoi and
     * saveCheckpoi dereference it directly.
     */
    public SharedPreferences sharedPreferences;
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Runs before the action dispatch because every branch below uses ResourceTaker, either
        // its static members or new instances.
        ResourceTaker.init(context);
        Bundle bundle = intent.getExtras();
        Log.i(getClass().getName(), "jpush onReceive " + bundle.toString());
        // Registration branch: sends the new push id to the server together with the auth token,
        // the device id, a platform field and an app field. Nothing is sent when no user is logged
        // in.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.i(getClass().getName(), "jpush regId=" + regId);
            if (ResourceTaker.userInfo == null)
                return;
            AQuery aQuery = new AQuery(context);
            Map<String,Object> params = new HashMap<String, Object>();
            params.put("auth_token", ResourceTaker.userInfo.authToken);
            params.put("push_token", regId);
            // getDeviceId requires the READ_PHONE_STATE permission.
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            params.put("udid", mTm.getDeviceId());
            params.put("platform", "android");
            params.put("app", "msxx");
            // The callback is empty, so the response is ignored and a failed upload is neither
            // reported nor retried.
            aQuery.ajax(ResourceTaker.getUploadPushTokenURL(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                }
            });
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // custom messages are not handled
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // Only "req" and "rcd" notifications trigger a refresh; other types are only logged.
            // If the extras are not JSON or lack msg_type, the JSONException is caught and
            // printed.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(getClass().getName(), "jpush extras: " + extras);
            try {
				JSONObject js=new JSONObject(extras);
				if(js.getString("msg_type").equals("req") ||js.getString("msg_type").equals("rcd")){
					refreshMessageBox(context);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Each branch starts an activity with FLAG_ACTIVITY_NEW_TASK. The receiver's context
            // is not an Activity, so starting an activity without that flag fails.
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.i(getClass().getName(), "jpush extras: " + extras);
			try {
				JSONObject js=new JSONObject(extras);
				// The "req" and "pass" branches also mark friend messages as read after opening
				// their screen.
				if(js.getString("msg_type").equals("req")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
					.putExtra("fromPush", true)
					.putExtra("push_type", "message")
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				new ResourceTaker(context).updateMessageFriendRead();
				}
				else if(js.getString("msg_type").equals("pass")){
					// For "pass", the diary is opened for pass_user_id; the "diary" branch below
					// reads user_id instead.
					context.startActivity(new Intent(context, DiaryActivity.class)
	                .putExtra("user_id", js.getInt("pass_user_id"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					new ResourceTaker(context).updateMessageFriendRead();
				}
				else if(js.getString("msg_type").equals("rcd")){
					context.startActivity(new Intent(context, RecommendUserActivity.class)
					.putExtra("fromPush", true)
		            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("desire") ||js.getString("msg_type").equals("ate") ||js.getString("msg_type").equals("praise")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
					.putExtra("fromPush", true)
					.putExtra("push_type", "Interactive")
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("card_recommended") ||js.getString("msg_type").equals("hot_card") ||js.getString("msg_type").equals("character") || js.getString("msg_type").equals("cover")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
					.putExtra("fromPush", true)
					.putExtra("push_type", "message")
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("comment")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
					.putExtra("fromPush", true)
					.putExtra("push_type", "comment")
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("event")){
					// The event is stored through setPushEvents only when CheckEvent returns false
					// for this id and title. The event screen opens in either case.
					String title=bundle.getString(JPushInterface.EXTRA_TITLE);	
					if(!new ResourceTaker(context).CheckEvent(js.getInt("id"),title)){
						new ResourceTaker(context).setPushEvents(title,js);
					}
					context.startActivity(new Intent(context, EventActivity.class)
					.putExtra("type", js.getString("kind"))
					.putExtra("url", ResourceTaker.getEventURL(js.getInt("id")))
					.putExtra("need_login", js.getInt("need_login") == 1)
					.putExtra("eventid", js.getInt("id"))
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("appointment_apply_pass") ||js.getString("msg_type").equals("appointment_apply_refuse") ||js.getString("msg_type").equals("appointment_cancel") ||js.getString("msg_type").equals("appointment_apply_cancel") ||js.getString("msg_type").equals("appointment_start") || js.getString("msg_type").equals("appointment_finish") || js.getString("msg_type").equals("appointment_remind") || js.getString("msg_type").equals("appointment_refuse")){
					context.startActivity(new Intent(context, DateDetailActivity.class)
					.putExtra("fromPush", true)
					.putExtra("DateId", js.getInt("id"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("appointment_apply")){
					// An application to an appointment opens the management screen instead, with
					// AllRegistration set to 0.
					context.startActivity(new Intent(context, DateManageActivity.class)
					.putExtra("fromPush", true)
					.putExtra("AllRegistration", 0)
					.putExtra("DateId", js.getInt("id"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("diary")){
					context.startActivity(new Intent(context, DiaryActivity.class)
	                .putExtra("user_id", js.getInt("user_id"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("card_detail")){
					context.startActivity(new Intent(context, PostDetailActivity.class)
	                .putExtra("card_id", js.getInt("card_id"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("redeem_records")){
					context.startActivity(new Intent(context, RedeemHistoryV2Activity.class)
	               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("appointment_change")){
					// This type carries the appointment id under "appoint_id" rather than "id".
					context.startActivity(new Intent(context, DateDetailActivity.class)
						.putExtra("fromPush", true)
						.putExtra("DateId", js.getInt("appoint_id"))
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("appointment_card")){
					context.startActivity(new Intent(context, TagDetialActivity.class)
						.putExtra("fromDate", true)
						.putExtra("fromPush", true)
						.putExtra("appointment_id", js.getInt("appointment_id"))
						.putExtra("key", js.getString("title"))
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("game_chance")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
						.putExtra("fromPush", true)
						.putExtra("push_type", "game_chance")
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("h5")){
					// When a user is logged in, the auth token is appended as a query parameter,
					// joined with "&" if the url already contains "?" and with "?" otherwise. For
					// example, "page?a=1" becomes "page?a=1&auth_token=T", while "page" becomes
					// "page?auth_token=T".
					context.startActivity(new Intent(context, EventActivity.class)
						.putExtra("type", "h5")
		                .putExtra("url", ResourceTaker.userInfo == null?js.getString("url"):
		                	js.getString("url")+(js.getString("url").contains("?")?"&":"?")+"auth_token="+ResourceTaker.userInfo.authToken)
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else if(js.getString("msg_type").equals("card_comment")){
					context.startActivity(new Intent(context, MainFragmentActivity.class)
						.putExtra("fromPush", true)
						.putExtra("push_type", "message")
		                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				else{
					// Unlisted types fall through to the main screen, with the raw msg_type passed
					// as push_type.
					context.startActivity(new Intent(context, MainFragmentActivity.class)
					.putExtra("fromPush", true)
					.putExtra("push_type", js.getString("msg_type"))
	                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	


        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Connection changes are only logged; nothing else reacts to them here.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.i(getClass().getName(), "Jpush connected: " + connected);
        }

    }
	/**
	 * Reads "poi_oldkey", splits it on "-", Base64-decodes each piece and deserializes one
	 * CheckDraft from it. Base64.DEFAULT output never contains "-", so the separator cannot appear
	 * inside an entry. A piece that fails with an IOException or ClassNotFoundException is
	 * skipped.
	 */
	private void getCheckpoi(){
		String dragtBase64=sharedPreferences.getString("poi_oldkey", "");
		String[] dragtBaselist=dragtBase64.split("-");
		// Cleared first so that repeated reloads (one per merge entry) replace the list rather
		// than append duplicates.
		oldpoiListData.clear();
		for(int i=0;i<dragtBaselist.length;i++){
			byte[] base64 = dragtBaselist[i].getBytes();
			// Base64解密
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				CheckDraft checkdraft=(CheckDraft)ois.readObject();
				oldpoiListData.add(checkdraft);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Inverse of getCheckpoi: serializes each draft, Base64-encodes it and joins the results with
	 * "-", with no separator before the first. For example, drafts A, B and C are stored as
	 * "a-b-c", where a, b and c are the encoded forms.
	 */
	private void saveCheckpoi(){
		String dragtBase64="";
		for(int i=0;i<oldpoiListData.size();i++){
			try {
				if(i==0){
				ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	            ObjectOutputStream oos = new ObjectOutputStream(baos);    
	            CheckDraft checkdraft=(CheckDraft)oldpoiListData.get(i);
	            oos.writeObject(checkdraft);
	            dragtBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));  
				}
				else{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		            ObjectOutputStream oos = new ObjectOutputStream(baos);    
		            CheckDraft checkdraft=(CheckDraft)oldpoiListData.get(i);
		            oos.writeObject(checkdraft);
		            String dragtbase = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));  
		            dragtBase64=dragtBase64+"-"+dragtbase;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("poi_oldkey", dragtBase64);
		// commit writes synchronously; its boolean result is not checked.
		edit.commit();
	}
    public void refreshMessageBox(final Context context) {
		AQuery aq=new AQuery(context);
		// Must be assigned before the callback runs getCheckpoi and saveCheckpoi, which both read
		// this field.
		sharedPreferences = context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE);
		
		// A cold start from a push can leave the static user empty, so the user is restored from
		// the same preferences before the token is read.
		if(ResourceTaker.userInfo == null){
			ResourceTaker.userInfo=ResourceTaker.storedUser(sharedPreferences);
		}
		// The request is asynchronous; everything below runs later in the callback, not before
		// refreshMessageBox returns.
		aq.ajax(ResourceTaker.getMessagesURL()+"?auth_token="+ResourceTaker.userInfo.authToken, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				Log.i(getClass().getName(), String.valueOf(json));
				if(json != null){
					try {
						// The sections are applied in this order: new messages, requests,
						// acceptances, deletions, rejections, merges. Each array is read with
						// getJSONArray, so a missing key throws and skips every later section,
						// while earlier sections stay applied.
						if(json.getInt("result_code") == 1){
							new ResourceTaker(context).addNewMessage(json);
							JSONArray jA_request=json.getJSONArray("request_add_friend");
							for(int i=0;i<jA_request.length();i++){
								new ResourceTaker(context).addPendingFriend(jA_request.getJSONObject(i));
							}
							JSONArray jA_pass=json.getJSONArray("pass_add_friend");
							for(int i=0;i<jA_pass.length();i++){
								JSONObject jo=jA_pass.getJSONObject(i);
								FriendNotification friendNotification=new FriendNotification();
								friendNotification.uid=jo.getInt("pass_user_id");
								friendNotification.avatar=jo.getString("pass_avatar");
								friendNotification.nickname=jo.getString("pass_nickname");						
							    friendNotification.phone = jo.getString("pass_phone");
								// Gender defaults to 0 and user_exp to 1 when absent; the time is
								// the device clock at processing.
								friendNotification.gender=jo.has("gender")?jo.getInt("gender"):0;
								friendNotification.userExp=jo.has("user_exp")?jo.getInt("user_exp"):1;
								friendNotification.time=new Date().getTime();
								friendNotification.msg="【成功了】Hi，很高兴认识你！";
								new ResourceTaker(context).addFriendNotification(friendNotification);
							}
							JSONArray jA_delete=json.getJSONArray("delete_friend");
							for(int i=0;i<jA_delete.length();i++){
								int user_id=jA_delete.getJSONObject(i).getInt("user_id");
								new ResourceTaker(context).deleteFriend(user_id);
							}
							// Rejections read req_-prefixed keys and, unlike acceptances, set no
							// phone.
							JSONArray jA_reject=json.getJSONArray("reject");
							for(int i=0;i<jA_reject.length();i++){
								JSONObject jo=jA_reject.getJSONObject(i);
								FriendNotification friendNotification=new FriendNotification();
								friendNotification.uid=jo.getInt("req_user_id");
								friendNotification.avatar=jo.getString("req_avatar");
								friendNotification.nickname=jo.getString("req_nickname");
								friendNotification.gender=jo.has("gender")?jo.getInt("gender"):0;
								friendNotification.userExp=jo.has("user_exp")?jo.getInt("user_exp"):1;
								friendNotification.time=new Date().getTime();
								friendNotification.msg="【悲剧了】对方不同你的申请，还是先去TA的美食卡片里多多勾搭下吧！";
								new ResourceTaker(context).addFriendNotification(friendNotification);
							}
							// For each merge, the drafts are reloaded from preferences, drafts
							// whose poiId equals origin_poi_id are rewritten, and the list is
							// saved. Because each entry reloads what the previous one saved,
							// chained merges A to B then B to C leave a draft that pointed at A
							// pointing at C.
							JSONArray jA_merge=json.getJSONArray("merge_poi");
							for(int i=0;i<jA_merge.length();i++){
								JSONObject merge=jA_merge.getJSONObject(i);
								new ResourceTaker(context).MergePoi(merge);
								getCheckpoi();
								for(int j=0;j<oldpoiListData.size();j++){
									CheckDraft olddraf=(CheckDraft)oldpoiListData.get(j);
									if(olddraf.poiId.equals(merge.getString("origin_poi_id"))){
										olddraf.poiId=merge.getString("new_poi_id");
										olddraf.cityadcode=merge.getString("city_code");
										olddraf.shopname=merge.getString("rest_name");
										olddraf.address=merge.getString("address");
										olddraf.lat=merge.getDouble("lat");
										// The server sends longitude under "lon".
										olddraf.lng=merge.getDouble("lon");
										olddraf.shoptel=merge.getString("rest_phone");	
									}
								}
								saveCheckpoi();
							}	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
