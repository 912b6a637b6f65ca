/*
 * Shows a list of recommended users fetched from the server and lets the user enter an inviter id
 * before moving on to the main screen. onCreate calls init, which binds the done button and caches
 * the avatar and level bitmaps. init then calls initData, which requests the list and adds the
 * device location when one is known. Each successful reply refills the shared reuser list, and
 * setRecommendUserView rebuilds every row from it. The follow and unfollow requests change one
 * entry's friendship state and then rebuild all rows, so the buttons reflect reuser. updateProfile
 * posts the inviter id and opens the main screen on success.
 */
package com.solnonor.in;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.db.Location;
import com.solnonor.in.taker.ResourceTaker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendUserActivity extends _AbstractActivity{

	/**
	 * Degrees-to-radians factor; getDistance multiplies each latitude and longitude by it before
	 * taking sines and cosines.
	 */
	private final double D2R = 0.017453;
	/**
	 * Ellipsoid parameters read only by getDistance: a2 scales the radii of curvature, and e2
	 * enters as the squared eccentricity term.
	 */
	private final double a2 = 6378137.0;
	private final double e2 = 0.006739496742337;

	/**
	 * Fallback avatar for users whose avatar string is null or empty.
	 */
	private Bitmap defaultmanAvatar;
	private Bitmap defaultfamanAvatar;
	/**
	 * Level badge images, chosen in setRecommendUserView by the 1 to 9 value from checkUserLevel.
	 */
	private Bitmap expLv1;
	private Bitmap expLv2;
	private Bitmap expLv3;
	private Bitmap expLv4;
	private Bitmap expLv5;
	private Bitmap expLv6;
	private Bitmap expLv7;
	private Bitmap expLv8;
	private Bitmap expLv9;

	LinearLayout recommendUserView;
	/**
	 * Parsed users shared by initData, the follow callbacks and setRecommendUserView; rows are
	 * rebuilt from this list, not edited in place.
	 */
	List<RecommendUser> reuser = new ArrayList<RecommendUser>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommenduser);
		init();
	}

	/**
	 * The bitmaps loaded here must exist before initData's reply builds rows, because the row
	 * builder reads them.
	 */
	private void init() {
		cQuery.id(R.id.btnDone).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateProfile();
			}
		});

		if (defaultmanAvatar == null) defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
		if (defaultfamanAvatar == null) defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);

		expLv1 = cQuery.getCachedImage(R.drawable.user_level1);
		expLv2 = cQuery.getCachedImage(R.drawable.user_level2);
		expLv3 = cQuery.getCachedImage(R.drawable.user_level3);
		expLv4 = cQuery.getCachedImage(R.drawable.user_level4);
		expLv5 = cQuery.getCachedImage(R.drawable.user_level5);
		expLv6 = cQuery.getCachedImage(R.drawable.user_level6);
		expLv7 = cQuery.getCachedImage(R.drawable.user_level7);
		expLv8 = cQuery.getCachedImage(R.drawable.user_level8);
		expLv9 = cQuery.getCachedImage(R.drawable.user_level9);

		recommendUserView = (LinearLayout) cQuery.id(R.id.layout_recommend_user).getView();
		cQuery.id(R.id.txtHint).text(Html.fromHtml("填写邀请人，双方都可以获得:  "
				+ "<font color=\"#ea5840\">经验＋50，积分 ＋20</font> " + "(积分可兑换很多精美礼品哦！)"));

		initData();
	}

	private void initData(){
		showLoadingDialog();
		// Location is optional: without it the request carries only the token, and rows show no
		// distance.
		String url = ResourceTaker.getRecommendUser() + "?auth_token="+ ResourceTaker.userInfo.authToken;
		if(ResourceTaker.MY_LOCATION != null){
			url +=  "&lon=" + ResourceTaker.MY_LOCATION.lon + "&lat=" +ResourceTaker.MY_LOCATION.lat;
		}
		cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				try {
					// A null reply or any result_code other than 1 leaves reuser and the list as
					// they were. Clearing first keeps a repeated load from duplicating entries.
					if(object != null &&  object.getInt("result_code") ==1){
						reuser.clear();
						JSONArray reArray = object.getJSONArray("users");
						for(int i =0; i<reArray.length(); i++){
							// getInt, getString and getDouble throw on a missing key. The catch
							// below then ends the loop, so setRecommendUserView is not reached and
							// users parsed so far stay in reuser without being displayed.
							JSONObject userObject = reArray.getJSONObject(i);
							final RecommendUser user = new RecommendUser();
							user.reUserid = userObject.getInt("id");
							user.reNickname = userObject.getString("nickname");
							user.regender = userObject.getInt("gender");
							user.reAvatar = userObject.getString("avatar");
							user.reIntrodution = userObject.getString("introduction");
							user.reExp = userObject.getInt("exp");
							JSONArray imagearray = userObject.getJSONArray("urls");
							if(imagearray.length()>0){
								for(int j=0; j<imagearray.length(); j++){
									String image = imagearray.getString(j);
									user.reImagelist.add(image);
								}
							}

							user.reFriendship = userObject.getString("friendship");
							user.relat = userObject.getDouble("lat");
							user.relon = userObject.getDouble("lon");
							reuser.add(user);	
						}
						setRecommendUserView();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Hidden whatever the reply, also when it failed or was refused.
				hideLoadingDialog();
			}
		});	
	}

	private void setRecommendUserView(){

		// Each call discards all rows and builds one per entry of reuser, so callers only change
		// the data and call this again.
		recommendUserView.removeAllViews();
		for(int i=0; i<reuser.size(); i++){
			final RecommendUser user = reuser.get(i);
			LinearLayout userlayout = new LinearLayout(this);
			View userview = getLayoutInflater().inflate(R.layout.item_recommend_user, null, false);
			AQuery aQuery = new AQuery(userview);
			ImageOptions options = new ImageOptions();
			// 66 is half of the 132 appended to the avatar URL below.
			options.round = 66;
			if (user.reAvatar != null && !user.reAvatar.equals("")) {
				aQuery.id(R.id.card_avatar).image(user.reAvatar + "!132", options);
			} else {
				aQuery.id(R.id.card_avatar).image(defaultmanAvatar);
			}

			// The listener reads the user back from the view tag, which is the same object as this
			// loop's user.
			aQuery.id(R.id.layout_recommend).tag(user).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RecommendUser user = (RecommendUser) view.getTag();
					startActivity(new Intent(RecommendUserActivity.this, DiaryActivity.class)
					.putExtra("user_id", user.reUserid).putExtra("user_name", user.reNickname));

				}
			});
			aQuery.id(R.id.txtIntroduction).text(user.reIntrodution);
			if (ResourceTaker.MY_LOCATION != null){
				// Example: 734.6 is floored to 734.0 and shown as "734.0 m". 2345.0 becomes 2.345,
				// which the "###.0" pattern shows as "2.3 km".
				double distance = getDistance(ResourceTaker.MY_LOCATION, user.relat, user.relon);
				if (distance < 1000) {
					distance = Math.floor(distance);
					aQuery.id(R.id.txtDistance).text(distance + " m");
				} else {
					distance = distance / 1000.0;
					DecimalFormat df = new DecimalFormat("###.0");  
					aQuery.id(R.id.txtDistance).text(df.format(distance) + " km");
				}
			}


			// Only values 1 to 9 set a badge; any other value leaves image_userlevel as inflated.
			switch(checkUserLevel(user.reExp)){
			case 1:
				aQuery.id(R.id.image_userlevel).image(expLv1);
				break;
			case 2:
				aQuery.id(R.id.image_userlevel).image(expLv2);
				break;
			case 3:
				aQuery.id(R.id.image_userlevel).image(expLv3);
				break;
			case 4:
				aQuery.id(R.id.image_userlevel).image(expLv4);
				break;
			case 5:
				aQuery.id(R.id.image_userlevel).image(expLv5);
				break;
			case 6:
				aQuery.id(R.id.image_userlevel).image(expLv6);
				break;
			case 7:
				aQuery.id(R.id.image_userlevel).image(expLv7);
				break;
			case 8:
				aQuery.id(R.id.image_userlevel).image(expLv8);
				break;
			case 9:
				aQuery.id(R.id.image_userlevel).image(expLv9);
				break;
			}

			// For this one id, the badge set by the switch above is replaced by another drawable.
			if (user.reUserid == 100009){
				aQuery.id(R.id.image_userlevel).image(aQuery.getCachedImage(R.drawable.user_level_admin));
			}

			// reFriendship picks the label, colour and action. Both friend and follow offer
			// delFriend, and stranger offers addFollow. Any other string leaves the button as
			// inflated, and no click listener is set here.
			if(user.reFriendship.equals("friend")){
				aQuery.id(R.id.btn_follow).text("互相关注");
				aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
				aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
				aQuery.id(R.id.btn_follow).tag(user).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						RecommendUser user = (RecommendUser) v.getTag();
						delFriend(user);
					}
				});
			}else if(user.reFriendship.equals("follow")){
				aQuery.id(R.id.btn_follow).text("已关注");
				aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
				aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);
				aQuery.id(R.id.btn_follow).tag(user).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						RecommendUser user = (RecommendUser) v.getTag();
						delFriend(user);
					}
				});
			}else if(user.reFriendship.equals("stranger")){
				aQuery.id(R.id.btn_follow).text("关注");
				aQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
				aQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
				aQuery.id(R.id.btn_follow).tag(user).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						RecommendUser user = (RecommendUser) v.getTag();
						addFollow(user);
					}
				});
			}

			// At most the first three image URLs are shown; slots beyond the list's size are left
			// untouched.
			if (user.reImagelist.size() > 0) {
				String url1 = user.reImagelist.get(0);
				aQuery.id(R.id.user_image1).image(url1);
			}
			if (user.reImagelist.size() > 1) {
				String url2 = user.reImagelist.get(1);
				aQuery.id(R.id.user_image2).image(url2);
			}
			if (user.reImagelist.size() > 2) {
				String url3 = user.reImagelist.get(2);
				aQuery.id(R.id.user_image3).image(url3);
			}

			// Each inflated row is wrapped in its own LinearLayout before being added to the list.
			userlayout.addView(userview);
			recommendUserView.addView(userlayout);

		}

	}

	/**
	 * Sends the inviter id exactly as typed. On result 1 the activity finishes and starts the main
	 * screen. Otherwise the reply's error_msg appears in a dialog whose button has no action of
	 * its own. A null reply does nothing beyond the log line.
	 */
	public void updateProfile(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth_token", ResourceTaker.userInfo.authToken);
		params.put("app", "msxx");
		// The device id from TelephonyManager is sent as udid.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		params.put("udid", tm.getDeviceId());

		params.put("inviter_user_id", cQuery.id(R.id.etInviteNumber).getText().toString());
		cQuery.ajax(ResourceTaker.getUpdateProfileURL(), params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				Log.i(this.getClass().getName(), "result from Login: " + object + ", status: " + status.getCode());
				if(object != null){

					try {
						if(object.getInt("result_code") == 1){
							finish();
							startActivity(new Intent(RecommendUserActivity.this, MainFragmentActivity.class));	
						}else{  /**填写inviteNumber错误提示**/
							new CustomPopupDialog(RecommendUserActivity.this).
							setContent(object.getString("error_msg"))
							.setFirstButton(R.string.text_yes, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

								}
							}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}}
		});
	}


	/**
	 * Asks for confirmation first, and only the second button sends the request. On result 1 the
	 * entry becomes stranger, even if the relation was friend, and all rows are rebuilt.
	 */
	private void delFriend(final RecommendUser reUser){
		new CustomPopupDialog(RecommendUserActivity.this).setContent("确定取消关注")
		.setFirstButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).setSecondButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("auth_token", ResourceTaker.userInfo.authToken);
				params.put("delete_user_id", reUser.reUserid);
				params.put("app", "msxx");

				cQuery.ajax(ResourceTaker.getPostDelFriendURL(),params, JSONObject.class, new AjaxCallback<JSONObject>(){
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						try {
							if(json != null && json.getInt("result_code") == 1){
								reUser.reFriendship = "stranger";
								setRecommendUserView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).show();
	}



	/**
	 * Returns the distance in metres from location to the given point on an ellipsoid. Identical
	 * coordinates return 0 directly, which also keeps the division by sin(fz) below from receiving
	 * zero.
	 */
	private double getDistance(Location location, double lat, double lon){

		double distance = 0.0;
		if(location.lat == lat && location.lon == lon)
		{
			distance = 0.0;
		}
		else
		{
			double fdLambda = (location.lon - lon) * D2R;
			double fdPhi = (location.lat - lat) * D2R;
			double fPhimean = ((location.lat + lat) / 2.0) * D2R;
			// fRho and fNu are the meridian and prime-vertical radii of curvature at the mean
			// latitude.
			double fTemp = 1 - e2 * (Math.pow(Math.sin(fPhimean),2));
			double fRho = (a2 * (1 - e2)) / Math.pow(fTemp, 1.5);
			double fNu = a2 / (Math.sqrt(1 - e2 * (Math.sin(fPhimean) * Math.sin(fPhimean))));
			// Haversine central angle between the two points, in radians.
			double fz = Math.sqrt( Math.pow(Math.sin(fdPhi / 2.0),2) +
					Math.cos(lat*D2R) * Math.cos(location.lat*D2R) * Math.pow(Math.sin(fdLambda / 2.0),2) );
			fz = 2 * Math.asin(fz);
			// fAlpha is the azimuth from the spherical sine rule. fR is the radius of curvature in
			// that direction, and it turns the angle into a length.
			double fAlpha = Math.cos(lat*D2R) * Math.sin(fdLambda) * 1 / Math.sin(fz);
			fAlpha = Math.asin(fAlpha);
			double fR = (fRho * fNu) / ((fRho * Math.pow(Math.sin(fAlpha), 2)) + (fNu * Math.pow(Math.cos(fAlpha), 2)));
			distance = fz * fR;
		}
		return distance;

	}

	/**
	 * Follows the user without confirmation. On result 1 the entry becomes follow and the rows are
	 * rebuilt; otherwise nothing changes.
	 */
	private void addFollow(final RecommendUser reUser){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth_token", ResourceTaker.userInfo.authToken);
		params.put("user_id", reUser.reUserid);
		params.put("app", "msxx");

		cQuery.ajax(ResourceTaker.getRequestAddFriendURL(),params, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url,JSONObject json, AjaxStatus status) {

				try {
					if(json != null && json.getInt("result_code") == 1){
						reUser.reFriendship = "follow";
						setRecommendUserView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * One entry of the server's users array. reFriendship holds the string that chooses the follow
	 * button, and relat and relon are the coordinates passed to getDistance.
	 */
	private class RecommendUser {
		private int reId;
		private String reTittle;
		private int reUserid;
		private String reNickname;
		private String reAvatar; 
		private String reIntrodution;
		private List<String> reImagelist = new ArrayList<String>();
		private int reExp;
		private int regender;
		private String reFriendship;
		private Double relat;
		private Double relon;

	}


}
