/*
 * Lists pending fans stored in the local database and lets the user follow one back. On creation,
 * init() loads every PendingFriend row into FriendsAdapter and marks friend notifications read.
 * Each row shows an avatar, a nickname, a level badge and a follow button. Tapping the row opens
 * that user's diary. Tapping a button not yet in the mutual state runs addFollow, which on success
 * flags the fan as mutual, saves it, and calls init() again to reload the list. The adapter reads
 * the activity's inflater and default avatar bitmaps, so those must be set before rows are built.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util._AbstractActivity;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.FansAndFollow;
import com.solnonor.in.db.PendingFriend;
import com.solnonor.in.taker.ResourceTaker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFansActivity extends _AbstractActivity{
	private ListView friendList;
	private FriendsAdapter friendAdapter;
	/**
	 * Replaced by the query result in init(). The adapter then holds this same list object, so
	 * rows and this field refer to the same PendingFriend instances.
	 */
	List<PendingFriend> pendingList;

	private DatabaseHelper databaseHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fans);
		this.pendingList = new ArrayList<PendingFriend>();
		this.friendAdapter = new FriendsAdapter();
		friendList = cQuery.id(R.id.friend_list).getListView();
		friendList.setAdapter(friendAdapter);
		// Assigned before init(), because init's setData leads to getView calls that inflate rows
		// with this inflater.
		this.inflater = LayoutInflater.from(this);
		this.init();
	}

	/**
	 * Runs on creation and again after each successful follow. The default avatars load only once,
	 * but the table is read in full every time.
	 */
	private void init(){
		cQuery.id(R.id.edit_back_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cQuery.id(R.id.top_title).text("新粉丝");

		if (this.defaultmanAvatar == null)
			this.defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
		if (this.defaultfamanAvatar == null)
			this.defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);

		databaseHelper = OpenHelperManager.getHelper(this,
				DatabaseHelper.class);
		try {
			// If the query fails, the adapter keeps its previous list, which is empty on first
			// load.
			pendingList = databaseHelper.getDao(PendingFriend.class).queryForAll();
			this.friendAdapter.setData(pendingList);
		}catch (SQLException ex){
			ex.printStackTrace();
		}
		// Runs on every init() call, including the reload after a follow.
		new ResourceTaker(this).setFrindNotificationRead();

	}



	/**
	 * Sends a follow request for the given friend. Only result_code 1 marks the fan as mutual and
	 * reloads the list. A null response from a failed request is ignored, and a response without
	 * result_code is only logged.
	 */
	private void addFollow(final PendingFriend clickedFriend){
		Map<String,Object> paramsFriend = new HashMap<String, Object>();
		paramsFriend.put("auth_token",ResourceTaker.userInfo.authToken);
		paramsFriend.put("user_id",clickedFriend.uid);
		paramsFriend.put("app","msxx");
		cQuery.ajax(ResourceTaker.getRequestAddFriendURL(), paramsFriend, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					if (json != null) {
						if (json.getInt("result_code") == 1){
							// Sets the flag on the same object the adapter shows, then saves it.
							// init() then reloads the rows from the table, so the button switches
							// to its mutual style.
							clickedFriend.both = 1;
							databaseHelper.getPendingDataDao().update(clickedFriend);
							init();
						}
					}
				}catch (JSONException | SQLException e){
					e.printStackTrace();
				}
			}
		});
	}


	private Bitmap defaultmanAvatar;
	private Bitmap defaultfamanAvatar;
	private FansAndFollow deleteFans;
	private LayoutInflater inflater;

	private class FriendsAdapter extends BaseAdapter {

		/**
		 * Rows to show. setData may replace this with any list, and getCount treats null as empty.
		 */
		private List<PendingFriend> mAccept;

		public FriendsAdapter() {
			mAccept = new ArrayList<PendingFriend>();
		}

		public void setData(List<PendingFriend> accept) {
			this.mAccept = accept;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			if (mAccept != null && mAccept.size() > 0)
				return mAccept.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row view, so the tags and listeners below are bound to this
			// row's friend only.
			if (mAccept.size() > 0) {
				final PendingFriend friend = mAccept.get(position);
				convertView = inflater.inflate(
						R.layout.item_fansandfollow, null, false);
				PelrinorQuery cQuery = new PelrinorQuery(convertView);

				// A URL ending in "/0" has its last character replaced, so "a/b/0" becomes
				// "a/b/132". Any other value gets "!132" appended, so "x.jpg" becomes "x.jpg!132",
				// and a null avatar becomes "!132".
				String avatar = friend.avatar == null ? "" : friend.avatar;
				if (avatar.endsWith("/0") == true) {
					avatar = avatar.substring(0, avatar.length() - 1) + "132";
				} else
					avatar = avatar + "!132";
				ImageOptions options = new ImageOptions();
				options.round = 66;
				// Gender 0 picks the faman default as the placeholder; any other value picks the
				// man default.
				if (friend.usergender == 0) {
					options.preset = defaultfamanAvatar;
				} else {
					options.preset = defaultmanAvatar;
				}
				// fade in images loaded from the network
				options.animation = AQuery.FADE_IN_NETWORK;

				// A missing or empty avatar becomes "!132" above, so such friends get the gender
				// default instead of a network load.
				if (avatar == null || avatar.equals("!132")) {
					if (friend.usergender == 0) {
						cQuery.id(R.id.friend_card_avatar).image(defaultfamanAvatar);
					} else {
						cQuery.id(R.id.friend_card_avatar).image(defaultmanAvatar);
					}
				} else {
					cQuery.id(R.id.friend_card_avatar).image(avatar, options);

				}
				cQuery.id(R.id.friend_card_text).text(friend.nickname);
				// Results 1 to 9 pick the matching badge drawable; any other result sets no
				// background.
				switch(checkUserLevel(friend.userexp)) {
					case 1:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level1);
						break;
					case 2:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level2);
						break;
					case 3:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level3);
						break;
					case 4:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level4);
						break;
					case 5:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level5);
						break;
					case 6:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level6);
						break;
					case 7:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level7);
						break;
					case 8:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level8);
						break;
					case 9:
						cQuery.id(R.id.image_userlevel).background(R.drawable.user_level9);
						break;
				}

				// A value of 1 marks a mutual follow and shows the grey inactive style; any other
				// value shows the red follow style.
				if (friend.both == 1) {
					cQuery.id(R.id.btn_follow).text("互相关注");
					cQuery.id(R.id.btn_follow).textColor(Color.parseColor("#888888"));
					cQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_black);

				}
				else{
					cQuery.id(R.id.btn_follow).text("关注");
					cQuery.id(R.id.btn_follow).textColor(Color.parseColor("#ea5840"));
					cQuery.id(R.id.btn_follow).background(R.drawable.fansandfollow_btn_icon_red);
				}

				// Tapping the row body opens DiaryActivity for the tagged friend, passing its id,
				// nickname and exp as extras.
				cQuery.id(R.id.sliding_body).tag(friend).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PendingFriend clickedFriend = (PendingFriend)v.getTag();
						startActivity(new Intent(NewFansActivity.this,
								DiaryActivity.class)
								.putExtra("user_id",clickedFriend.uid)
								.putExtra("user_name",clickedFriend.nickname)
								.putExtra("user_exp",clickedFriend.userexp));
					}
				});

				cQuery.id(R.id.btn_follow).tag(friend).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Once both is 1 the button does nothing, so a mutual fan is never sent a
						// second follow request.
						if (friend.both != 1){
							PendingFriend clickedFriend = (PendingFriend) v.getTag();
							addFollow(clickedFriend);
						}
					}
				});

			}
			return convertView;
		}
	}

}
