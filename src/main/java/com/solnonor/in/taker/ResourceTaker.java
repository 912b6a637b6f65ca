package com.solnonor.in.taker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.solnonor.in.R;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.data.PostTag;
import com.solnonor.in.data.DiaryPost;
import com.solnonor.in.data.UserInfo;
import com.solnonor.in.db.Advert;
import com.solnonor.in.db.AuthFriend;
import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.CardTag;
import com.solnonor.in.db.City;
import com.solnonor.in.db.Comment;
import com.solnonor.in.db.DatabaseHelper;
import com.solnonor.in.db.DateInfo;
import com.solnonor.in.db.DateInfoId;
import com.solnonor.in.db.FriendNotification;
import com.solnonor.in.db.History;
import com.solnonor.in.db.Location;
import com.solnonor.in.db.Message;
import com.solnonor.in.db.PendingFriend;
import com.solnonor.in.db.Photo;
import com.solnonor.in.db.Post;
import com.solnonor.in.db.FansAndFollow;
import com.solnonor.in.db.Social;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The app's data layer: the state the screens share, the server's URLs (all built on one base URL,
 * the "server_url" preference of "DishCamera", by default R.string.server_url) and the local
 * database.
 */
public class ResourceTaker {

	private static final String TAG = "ResourceTaker";

	/** The signed-in user, null when nobody is signed in. */
	public static UserInfo userInfo;
	/** The latest location fix, the first fix of this run, and the city the discover tab shows. */
	public static Location MY_LOCATION;
	public static Location LOCATION;
	public static Location DISCOVER_LOCATION;
	public static Location CHECK_LOCATIONA;
	public static Location CHECK_LOCATIONB;
	/** The city code picked on the dates list, "" for none. */
	public static String searchcode = "";
	public static boolean IS_ONLINE = false;
	/** The post in progress between the photo, location and card screens. */
	public static CheckDraft checkList;
	public static boolean BACK_FROM_LOCATIONSEL = false;
	public static String tagmappath = "";
	/** Card pictures handed from one screen to the next. */
	public static Bitmap shareCardBitmap;
	public static Bitmap saveCardTag;
	public static Bitmap saveCardNoTag;
	public static Bitmap saveCardCommentTag;
	public static boolean hasDuiBa = true;

	/** The emotions written as "[name]" in texts, and their pictures, in the same order. */
	public static final String[] EMOTION_STRING_LIST = {
			"微笑", "撇嘴", "色", "发呆", "得意", "流泪", "害羞", "闭嘴", "睡", "大哭",
			"尴尬", "发怒", "调皮", "呲牙", "惊讶", "难过", "酷", "冷汗", "抓狂", "吐",
			"偷笑", "可爱", "白眼", "傲慢", "饥饿", "困", "惊恐", "流汗", "憨笑", "大兵",
			"奋斗", "咒骂", "疑问", "嘘", "晕", "折磨", "衰", "骷髅", "敲打", "再见",
			"擦汗", "抠鼻", "鼓掌", "糗大了", "坏笑", "左哼哼", "右哼哼", "哈欠", "鄙视", "委屈",
			"快哭了", "阴险", "亲亲", "吓", "可怜", "菜刀", "西瓜", "啤酒", "篮球", "乒乓" };
	public static final int[] EMOTION_IMAGE_LIST = {
			R.drawable.emotion_01, R.drawable.emotion_02, R.drawable.emotion_03, R.drawable.emotion_04, R.drawable.emotion_05,
			R.drawable.emotion_06, R.drawable.emotion_07, R.drawable.emotion_08, R.drawable.emotion_09, R.drawable.emotion_10,
			R.drawable.emotion_11, R.drawable.emotion_12, R.drawable.emotion_13, R.drawable.emotion_14, R.drawable.emotion_15,
			R.drawable.emotion_16, R.drawable.emotion_17, R.drawable.emotion_18, R.drawable.emotion_19, R.drawable.emotion_20,
			R.drawable.emotion_21, R.drawable.emotion_22, R.drawable.emotion_23, R.drawable.emotion_24, R.drawable.emotion_25,
			R.drawable.emotion_26, R.drawable.emotion_27, R.drawable.emotion_28, R.drawable.emotion_29, R.drawable.emotion_30,
			R.drawable.emotion_31, R.drawable.emotion_32, R.drawable.emotion_33, R.drawable.emotion_34, R.drawable.emotion_35,
			R.drawable.emotion_36, R.drawable.emotion_37, R.drawable.emotion_38, R.drawable.emotion_39, R.drawable.emotion_40,
			R.drawable.emotion_41, R.drawable.emotion_42, R.drawable.emotion_43, R.drawable.emotion_44, R.drawable.emotion_45,
			R.drawable.emotion_46, R.drawable.emotion_47, R.drawable.emotion_48, R.drawable.emotion_49, R.drawable.emotion_50,
			R.drawable.emotion_51, R.drawable.emotion_52, R.drawable.emotion_53, R.drawable.emotion_54, R.drawable.emotion_55,
			R.drawable.emotion_56, R.drawable.emotion_57, R.drawable.emotion_58, R.drawable.emotion_59, R.drawable.emotion_60 };

	private static String serverUrl;

	protected Context context;
	protected DatabaseHelper databaseHelper;

	public ResourceTaker(Context context) {
		this.context = context;
		init(context);
		databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
	}

	/**
	 * Reads the server's base URL and, when nobody is signed in yet, the user that the "DishCamera"
	 * preferences hold.
	 */
	public static void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE);
		serverUrl = sp.getString("server_url", context.getString(R.string.server_url));
		if (userInfo == null && sp.getString("auth_token", null) != null) {
			userInfo = storedUser(sp);
		}
	}

	/** The user that the "DishCamera" preferences sp hold; authToken is null when nobody signed in. */
	public static UserInfo storedUser(SharedPreferences sp) {
		UserInfo user = new UserInfo();
		user.userId = sp.getInt("user_id", 0);
		user.nickname = sp.getString("nickname", null);
		user.gender = sp.getInt("gemder", 0);
		user.avatar = sp.getString("avatar", null);
		user.phone = sp.getString("phone", null);
		user.isOpenPhone = sp.getInt("is_open_phone", 1);
		user.isOpenPosts = sp.getInt("is_open_posts", 1);
		user.authToken = sp.getString("auth_token", null);
		return user;
	}

	public static boolean isLoggedIn() {
		return userInfo != null && userInfo.authToken != null;
	}

	private static String url(String path) {
		return serverUrl + path;
	}

	public static String getDiscoverRecommendV2URL() {
		return url("/v2/discover/recommend");
	}

	public static String getDiscoverFriendsV2URL() {
		return url("/v2/discover/friends");
	}

	public static String getDiscoverLatestV2URL() {
		return url("/v2/discover/latest");
	}

	public static String getIntraCityURL() {
		return url("/v2/discover/intra_city");
	}

	public static String getTCURL() {
		return url("/v2/discover/tucao");
	}

	public static String getCommentURL() {
		return url("/cards/comment");
	}

	public static String getDeleteCommentURL() {
		return url("/cards/comment/delete");
	}

	public static String getLikeCardURL() {
		return url("/cards/like");
	}

	public static String getDesireCardURL() {
		return url("/cards/desire");
	}

	public static String getDeleteCardURL() {
		return url("/cards/delete");
	}

	public static String getGetCardsV6URL() {
		return url("/v6/cards");
	}

	/** Takes a new card with its photos, as UploadService sends it (multipart). */
	public static String getUploadCardURL() {
		return url("/cards/upload");
	}

	public static String getShareStatisticURL() {
		return url("/statistics/share");
	}

	public static String getCommentStatisticURL() {
		return url("/statistics/comment");
	}

	public static String getRequestAddFriendURL() {
		return url("/friends/add");
	}

	public static String getPostDelFriendURL() {
		return url("/friends/delete");
	}

	public static String getFlowListURL() {
		return url("/friends/follows");
	}

	public static String getFansListURL() {
		return url("/friends/fans");
	}

	/** A format string: the auth token goes in its one %s. */
	public static String getGetContactURL() {
		return url("/contacts?auth_token=%s");
	}

	public static String getRecommendUser() {
		return url("/users/recommend");
	}

	public static String getUpdateProfileURL() {
		return url("/users/profile");
	}

	public static String getUserExp() {
		return url("/users/exp");
	}

	public static String getGetBackgroundURL() {
		return url("/users/backgrounds");
	}

	public static String getMessagesURL() {
		return url("/messages");
	}

	public static String getUploadPushTokenURL() {
		return url("/push_token");
	}

	public static String getCommentSuggestionURL() {
		return url("/comment_suggestions");
	}

	/** The base of the server's stored files, e.g. "/avatar/ID.jpg" after it. */
	public static String getFilesURL() {
		return url("/files");
	}

	public static String getAgreementURL() {
		return url("/agreement");
	}

	public static String getFeedbackURL() {
		return url("/feedback");
	}

	public static String getRedeem() {
		return url("/mall/redeem");
	}

	public static String getMallItems() {
		return url("/mall/items");
	}

	/** Already holds a query: callers append "&auth_token=...". */
	public static String getDuiBaUrl() {
		return url("/duiba/login?app=msxx");
	}

	public static String getFindlist() {
		return url("/find");
	}

	public static String getSpecialList() {
		return url("/topics/cards");
	}

	/** The base of the share pages; callers append the page, e.g. "/praise_list?id=". */
	public static String getSpecialShare() {
		return url("/share");
	}

	public static String getDatelist() {
		return url("/appointments");
	}

	public static String getfinishedDatelist() {
		return url("/appointments/finished");
	}

	/** The advert whose time span holds now (seconds), or an empty one: never null. */
	public Advert getAdvert(long now) {
		try {
			List<Advert> adverts = databaseHelper.getAdvertDatDao().queryBuilder().where()
					.le("start_time", now).and().ge("end_time", now).query();
			if (!adverts.isEmpty()) {
				return adverts.get(0);
			}
		} catch (SQLException e) {
			Log.e(TAG, "getAdvert", e);
		}
		return new Advert();
	}

	/** Replaces userId's stored album backgrounds with the server's items, and answers them. */
	public ArrayList<Backgrounds> updateBackgrounds(JSONArray items, int userId) {
		ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();
		try {
			Dao<Backgrounds, Object> dao = databaseHelper.getBackgroundDao();
			DeleteBuilder<Backgrounds, Object> delete = dao.deleteBuilder();
			delete.where().eq("userId", userId);
			delete.delete();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Backgrounds background = new Backgrounds();
				background.id = item.getInt("id");
				background.url = item.getString("url");
				background.priority = item.getInt("priority");
				background.userId = userId;
				dao.create(background);
				backgrounds.add(background);
			}
		} catch (SQLException | JSONException e) {
			Log.e(TAG, "updateBackgrounds", e);
		}
		return backgrounds;
	}

	/**
	 * The diary's cards of a reply ("cards", each in the feeds' card form): a list that grows;
	 * a card without restaurant or city gives "" and "china".
	 */
	public List<DiaryPost> getDiaryInJSON(JSONObject reply) {
		List<DiaryPost> posts = new ArrayList<DiaryPost>();
		JSONArray cards = reply.optJSONArray("cards");
		for (int i = 0; cards != null && i < cards.length(); i++) {
			JSONObject card = cards.optJSONObject(i);
			DiaryPost post = new DiaryPost();
			post.cardId = card.optInt("card_id");
			post.createId = card.optInt("create_user_id");
			post.time = card.optLong("post_at");
			post.cityCode = card.optString("city_code", "china");
			post.restName = card.optString("rest_name", "");
			addPhotos(card, post.images);
			posts.add(post);
		}
		return posts;
	}

	/** Adds the photos of a card's "dish_urls" to images. */
	private static void addPhotos(JSONObject card, List<Photo> images) {
		JSONArray urls = card.optJSONArray("dish_urls");
		for (int j = 0; urls != null && j < urls.length(); j++) {
			Photo photo = new Photo();
			photo.url = urls.optString(j);
			images.add(photo);
		}
	}

	/** Drops the stored copies of a card (by its server id) from this device. */
	public void deletePost(Post post) {
		try {
			DeleteBuilder<Post, Object> delete = databaseHelper.getPostsDataDao().deleteBuilder();
			delete.where().eq("cardId", post.cardId);
			delete.delete();
		} catch (SQLException e) {
			Log.e(TAG, "deletePost", e);
		}
	}

	/** The card tags kept on this device, a new list at each call: never null. */
	public List<CardTag> getTags() {
		try {
			return databaseHelper.getCardTagsDataDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "getTags", e);
			return new ArrayList<CardTag>();
		}
	}

	/** The card tags of events (tag type "活动") kept on this device: never null. */
	public List<CardTag> getEventTags() {
		try {
			return databaseHelper.getCardTagsDataDao().queryForEq("tagtype", "活动");
		} catch (SQLException e) {
			Log.e(TAG, "getEventTags", e);
			return new ArrayList<CardTag>();
		}
	}

	/** The name of a city code, e.g. "021" gives "上海市"; "china", null and unknown codes give "全国". */
	public String getCurrentCityName(String code) {
		try {
			List<City> cities = databaseHelper.getCitiesDataDao().queryForEq("city_code", String.valueOf(code));
			if (!cities.isEmpty()) {
				return cities.get(0).city_name;
			}
		} catch (SQLException e) {
			Log.e(TAG, "getCurrentCityName", e);
		}
		return "全国";
	}

	/** The code of a city name, with or without its "市" (as location services give it), else "china". */
	public String searchCityCode(String cityName) {
		if (cityName != null) {
			try {
				for (City city : databaseHelper.getCitiesDataDao().queryForAll()) {
					if (city.city_name.replace("市", "").equals(cityName.replace("市", ""))) {
						return city.city_code;
					}
				}
			} catch (SQLException e) {
				Log.e(TAG, "searchCityCode", e);
			}
		}
		return "china";
	}

	/** Whether the signed-in user's contacts were imported: "imported_uids" lists those users' ids. */
	public boolean checkContactListImported() {
		String uids = context.getSharedPreferences("DishCamera", Context.MODE_PRIVATE).getString("imported_uids", "");
		return userInfo != null && Arrays.asList(uids.split(",")).contains(String.valueOf(userInfo.userId));
	}

	/** History types of the message box's tabs: interactive (want, like), comments, chat, messages. */
	private static final List<Integer> INTERACTIVE_TYPES = Arrays.asList(1, 12);
	private static final List<Integer> COMMENT_TYPES = Arrays.asList(3, 24);
	private static final List<Integer> CHAT_TYPES = Arrays.asList(9);
	private static final List<Integer> MESSAGE_TYPES = Arrays.asList(4, 5, 6, 7, 10, 11, 13, 14, 15, 16,
			17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31);
	/** The history type of pushed events. */
	private static final List<Integer> EVENT_TYPES = Arrays.asList(8);

	/** Every notification row of the message box (events too), in stored order. */
	public List<History> getHistory() {
		try {
			return databaseHelper.getHistoryDataDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "getHistory", e);
			return new ArrayList<History>();
		}
	}

	/**
	 * Keeps a messages reply whole (its friend requests count until updateMessageFriendRead) and
	 * stores its "messages" as notification rows, each carrying its History type.
	 */
	public void addNewMessage(JSONObject reply) {
		try {
			Message message = new Message();
			message.json = reply.toString();
			databaseHelper.getMessagesDataDao().create(message);
			JSONArray rows = reply.optJSONArray("messages");
			for (int i = 0; rows != null && i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				History history = new History();
				history.type = row.getInt("type");
				history.uid = row.optInt("user_id");
				history.nickname = row.optString("nickname");
				history.avatar = row.optString("avatar");
				history.usergender = row.optInt("gender");
				history.userexp = row.optInt("user_exp", 1);
				history.time = row.optLong("created_at", System.currentTimeMillis());
				history.image = row.optString("image");
				history.comment = row.optString("comment");
				history.parentId = row.optInt("parent_id");
				history.parentNickname = row.optString("parent_nickname");
				history.description = row.optString("description");
				history.cardId = row.optInt("card_id");
				history.postUserId = row.optInt("post_user_id");
				history.postTime = row.optLong("post_at");
				history.sourcePostTime = row.optLong("source_post_at");
				history.eventId = row.optInt("event_id");
				history.poiId = row.optString("poi_id");
				history.eventUrl = row.optString("event_url");
				databaseHelper.getHistoryDataDao().create(history);
			}
		} catch (SQLException | JSONException e) {
			Log.e(TAG, "addNewMessage", e);
		}
	}

	/** A user who followed the signed-in user ("request_add_friend"): a new fan. */
	public void addPendingFriend(JSONObject user) {
		try {
			PendingFriend friend = new PendingFriend();
			friend.uid = user.getInt("id");
			friend.nickname = user.optString("nickname");
			friend.avatar = user.optString("avatar");
			friend.phone = user.optString("phone");
			friend.userexp = user.optInt("user_exp", 1);
			friend.usergender = user.optInt("gender");
			friend.both = user.optInt("both");
			friend.time = System.currentTimeMillis();
			databaseHelper.getPendingDataDao().create(friend);
		} catch (SQLException | JSONException e) {
			Log.e(TAG, "addPendingFriend", e);
		}
	}

	public void addFriendNotification(FriendNotification notification) {
		try {
			databaseHelper.getFriendNotificationDataDao().create(notification);
		} catch (SQLException e) {
			Log.e(TAG, "addFriendNotification", e);
		}
	}

	/** Marks the stored messages replies' friend requests as seen. */
	public void updateMessageFriendRead() {
		try {
			UpdateBuilder<Message, Object> update = databaseHelper.getMessagesDataDao().updateBuilder();
			update.updateColumnValue("isFriendRead", true);
			update.update();
		} catch (SQLException e) {
			Log.e(TAG, "updateMessageFriendRead", e);
		}
	}

	/** Drops the signed-in user's follow of userId, who ended the friendship. */
	public void deleteFriend(int userId) {
		if (userInfo == null) {
			return;
		}
		try {
			DeleteBuilder<FansAndFollow, Object> delete = databaseHelper.getFansDao().deleteBuilder();
			delete.where().eq("ownerid", new SelectArg(userInfo.userId)).and().eq("type", 0).and()
					.eq("userid", new SelectArg(userId));
			delete.delete();
		} catch (SQLException e) {
			Log.e(TAG, "deleteFriend", e);
		}
	}

	/** The server merged restaurant origin_poi_id into new_poi_id: the cached cards follow. */
	public void MergePoi(JSONObject merge) {
		try {
			UpdateBuilder<Post, Object> update = databaseHelper.getPostsDataDao().updateBuilder();
			update.updateColumnValue("poiId", new SelectArg(merge.getString("new_poi_id")))
					.updateColumnValue("citycode", new SelectArg(merge.getString("city_code")))
					.updateColumnValue("restName", new SelectArg(merge.getString("rest_name")))
					.updateColumnValue("address", new SelectArg(merge.getString("address")))
					.updateColumnValue("phone", new SelectArg(merge.getString("rest_phone")))
					.updateColumnValue("lat", new SelectArg(merge.getDouble("lat")))
					.updateColumnValue("lng", new SelectArg(merge.getDouble("lon")));
			update.where().eq("poiId", new SelectArg(merge.getString("origin_poi_id")));
			update.update();
		} catch (SQLException | JSONException e) {
			Log.e(TAG, "MergePoi", e);
		}
	}

	public void removeHistory(Integer id, Integer type) {
		try {
			DeleteBuilder<History, Object> delete = databaseHelper.getHistoryDataDao().deleteBuilder();
			delete.where().eq("id", new SelectArg(id)).and().eq("type", new SelectArg(type));
			delete.delete();
		} catch (SQLException e) {
			Log.e(TAG, "removeHistory", e);
		}
	}

	public void removeHistory(History history) {
		removeHistory(history.id, history.type);
	}

	public void removeHistoryByType(int type) {
		try {
			DeleteBuilder<History, Object> delete = databaseHelper.getHistoryDataDao().deleteBuilder();
			delete.where().eq("type", new SelectArg(type));
			delete.delete();
		} catch (SQLException e) {
			Log.e(TAG, "removeHistoryByType", e);
		}
	}

	/** The follow state (1 followed back, 0 not) of a new-fan row. */
	public void updateFlowFrined(Integer historyId, Integer cardId) {
		try {
			UpdateBuilder<History, Object> update = databaseHelper.getHistoryDataDao().updateBuilder();
			update.updateColumnValue("cardId", new SelectArg(cardId)).where().eq("id", new SelectArg(historyId));
			update.update();
		} catch (SQLException e) {
			Log.e(TAG, "updateFlowFrined", e);
		}
	}

	/** Opening the message box marks nothing itself: each of its tabs keeps its own read flag. */
	public void updateMessageBoxRead() {
	}

	public void updateHistoryInteractiveRead() {
		markHistoryRead("isMessageInteractiveRead", INTERACTIVE_TYPES);
	}

	public void updateHistoryCommentRead() {
		markHistoryRead("isCommentRead", COMMENT_TYPES);
	}

	public void updateChatInfoRead() {
		markHistoryRead("isChatInfoRead", CHAT_TYPES);
	}

	public void updateHistoryInfoRead() {
		markHistoryRead("isMessageBoxInfoRead", MESSAGE_TYPES);
	}

	private void markHistoryRead(String flag, List<Integer> types) {
		try {
			UpdateBuilder<History, Object> update = databaseHelper.getHistoryDataDao().updateBuilder();
			update.updateColumnValue(flag, true).where().in("type", types);
			update.update();
		} catch (SQLException e) {
			Log.e(TAG, "markHistoryRead", e);
		}
	}

	/** Whether the pushed event eventId is stored already. */
	public boolean CheckEvent(int eventId, String title) {
		try {
			return databaseHelper.getHistoryDataDao().queryBuilder().where().eq("type", 8).and()
					.eq("eventId", new SelectArg(eventId)).countOf() > 0;
		} catch (SQLException e) {
			Log.e(TAG, "CheckEvent", e);
			return false;
		}
	}

	/** The page of a pushed event, as the push receiver opens it and setPushEvents stores it. */
	public static String getEventURL(int eventId) {
		return "http://app.example/events/" + eventId + ".html";
	}

	/**
	 * Stores a pushed event (msg_type "event": id, kind, need_login, and the span that the feed's
	 * banner and the mine tab's badge count it in, start_time and end_time) as an event row, times
	 * in seconds.
	 */
	public void setPushEvents(String title, JSONObject push) {
		try {
			History event = new History();
			event.type = 8;
			event.eventId = push.getInt("id");
			event.nickname = push.getString("kind");
			event.cardId = push.getInt("need_login");
			event.description = title;
			event.eventUrl = getEventURL(event.eventId);
			event.eventStartTime = push.getLong("start_time");
			event.eventFinishTime = push.getLong("end_time");
			event.time = System.currentTimeMillis() / 1000;
			databaseHelper.getHistoryDataDao().create(event);
		} catch (SQLException | JSONException e) {
			Log.e(TAG, "setPushEvents", e);
		}
	}

	/** Forgets the new-fan request of uid, once the signed-in user has followed them. */
	public void removePendingFriendByUID(int uid) {
		try {
			DeleteBuilder<PendingFriend, Object> delete = databaseHelper.getPendingDataDao().deleteBuilder();
			delete.where().eq("uid", uid);
			delete.delete();
		} catch (SQLException e) {
			Log.e(TAG, "removePendingFriendByUID", e);
		}
	}

	/** The signed-in user's follows as last stored (type 0), empty when none are or nobody is signed in. */
	public List<FansAndFollow> getMyFollow() {
		if (userInfo == null) {
			return new ArrayList<FansAndFollow>();
		}
		try {
			return databaseHelper.getFansDao().queryBuilder().where().eq("type", 0).and()
					.eq("ownerid", userInfo.userId).query();
		} catch (SQLException e) {
			Log.e(TAG, "getMyFollow", e);
			return new ArrayList<FansAndFollow>();
		}
	}

	/** Marks every friend notification read. */
	public void setFrindNotificationRead() {
		try {
			UpdateBuilder<FriendNotification, Object> update = databaseHelper.getFriendNotificationDataDao().updateBuilder();
			update.updateColumnValue("read", true);
			update.update();
		} catch (SQLException e) {
			Log.e(TAG, "setFrindNotificationRead", e);
		}
	}

	/** The stored events (History rows of type 8, times in seconds), in a list the caller may change. */
	public List<History> getEvent() {
		try {
			return databaseHelper.getHistoryDataDao().queryForEq("type", 8);
		} catch (SQLException e) {
			Log.e(TAG, "getEvent", e);
			return new ArrayList<History>();
		}
	}

	public void updateEventInfoRead() {
		markHistoryRead("isMessageBoxInfoRead", EVENT_TYPES);
	}

	/** Marks every stored event as opened, which clears the mine tab's events badge. */
	public void updateEventInteractiveRead() {
		markHistoryRead("isMessageInteractiveRead", EVENT_TYPES);
	}

	/** Drops the stored messages replies. */
	public void clearMessages() {
		try {
			databaseHelper.getMessagesDataDao().deleteBuilder().delete();
		} catch (SQLException e) {
			Log.e(TAG, "clearMessages", e);
		}
	}

	public List<Message> getMessage() {
		try {
			return databaseHelper.getMessagesDataDao().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, "getMessage", e);
			return new ArrayList<Message>();
		}
	}

	/** How many friend notifications are still unread. */
	public int getUnreadFriendNotificationCount() {
		try {
			return (int) databaseHelper.getFriendNotificationDataDao().queryBuilder().where().eq("read", false).countOf();
		} catch (SQLException e) {
			Log.e(TAG, "getUnreadFriendNotificationCount", e);
			return 0;
		}
	}

	/** The feed cached for a tab ("discover_recommend", "discover_friend", ...), in the server's order. */
	public List<Post> getPostInList(String type) {
		try {
			return databaseHelper.getPostsDataDao().queryBuilder().orderBy("localId", true).where()
					.eq("listType", new SelectArg(type)).query();
		} catch (SQLException e) {
			Log.e(TAG, "getPostInList", e);
			return new ArrayList<Post>();
		}
	}

	/** Decodes a feed reply and makes its posts the tab's cached feed, in place of the old ones. */
	public List<Post> refreshPostsV3(JSONObject json, String type) {
		List<Post> posts = getPostInJSONV2(json);
		try {
			Dao<Post, Object> dao = databaseHelper.getPostsDataDao();
			DeleteBuilder<Post, Object> delete = dao.deleteBuilder();
			delete.where().eq("listType", new SelectArg(type));
			delete.delete();
			for (Post post : posts) {
				post.listType = type;
				dao.create(post);
			}
		} catch (SQLException e) {
			Log.e(TAG, "refreshPostsV3", e);
		}
		return posts;
	}

	/**
	 * The posts of a reply's "cards" (the form every feed, topic and diary reply shares): the card,
	 * its poster, photos, tags, likers (newest first) and comments, and whether the viewer liked it.
	 */
	public List<Post> getPostInJSONV2(JSONObject json) {
		List<Post> posts = new ArrayList<Post>();
		JSONArray cards = json.optJSONArray("cards");
		for (int i = 0; cards != null && i < cards.length(); i++) {
			JSONObject card = cards.optJSONObject(i);
			Post post = new Post();
			post.cardId = card.optInt("card_id");
			post.circleId = card.optInt("circle_id");
			post.recommendId = card.optInt("recommend_id");
			post.recommendCategory = card.optString("recommend_category");
			post.postUserId = card.optInt("post_user_id");
			post.createdUserId = card.optInt("create_user_id");
			post.postUserNickname = card.optString("nickname");
			post.postUserAvatar = card.optString("avatar");
			post.postgender = card.optInt("gender");
			post.postUserexp = card.optInt("user_exp", 1);
			post.comment = card.optString("comment");
			post.poiId = card.optString("poi_id");
			post.restName = card.optString("rest_name");
			post.address = card.optString("address");
			post.phone = card.optString("rest_phone");
			post.citycode = card.optString("city_code", "china");
			post.lat = card.optDouble("lat", 0);
			post.lng = card.optDouble("lon", 0);
			post.shareId = card.optString("share_id");
			post.postAt = card.optLong("post_at");
			post.type = card.optInt("type");
			post.likeCount = card.optInt("praise_count");
			post.desireCount = card.optInt("desire_count");
			post.like = card.optInt("praised") == 1;
			post.desired = card.optInt("desired") == 1;
			post.uploaded = true;
			addPhotos(card, post.images);
			JSONArray tags = card.optJSONArray("tags");
			for (int j = 0; tags != null && j < tags.length(); j++) {
				JSONObject t = tags.optJSONObject(j);
				PostTag tag = new PostTag();
				tag.content = t.optString("name");
				tag.xPercent = t.optDouble("x_percent", 0);
				tag.yPercent = t.optDouble("y_percent", 0);
				tag.type = t.optInt("kind", PostTag.NORMAL);
				tag.rotated = "right".equals(t.optString("align"));
				post.tags.add(tag);
			}
			JSONArray socials = card.optJSONArray("socials");
			for (int j = 0; socials != null && j < socials.length(); j++) {
				JSONObject s = socials.optJSONObject(j);
				Social social = new Social();
				social.id = s.optInt("id");
				social.nickname = s.optString("nickname");
				social.avatar = s.optString("avatar");
				social.gender = s.optInt("gender");
				post.socials.add(social);
			}
			JSONArray comments = card.optJSONArray("comments");
			for (int j = 0; comments != null && j < comments.length(); j++) {
				JSONObject c = comments.optJSONObject(j);
				Comment comment = new Comment();
				comment.id = c.optInt("id");
				comment.comment = c.optString("content");
				comment.userId = c.optInt("comment_user_id");
				comment.userName = c.optString("nickname");
				comment.avatar = c.optString("avatar");
				comment.userExp = c.optInt("user_exp", 1);
				comment.targetId = c.optInt("comment_parent_user_id");
				comment.targetName = c.optString("parent_nickname");
				comment.time = c.optLong("comment_created_at");
				post.comments.add(comment);
			}
			posts.add(post);
		}
		return posts;
	}

	/** The cached copies of a card, one per feed that holds it. */
	private List<Post> getCachedPosts(int postUserId, int cardId) throws SQLException {
		return databaseHelper.getPostsDataDao().queryBuilder().where().eq("cardId", new SelectArg(cardId))
				.and().eq("postUserId", new SelectArg(postUserId)).query();
	}

	/** Marks the cached card liked by the signed-in user: the liker first, the count one up. */
	public void updateLike(int postUserId, int cardId, Social social) {
		try {
			for (Post post : getCachedPosts(postUserId, cardId)) {
				if (!post.like) {
					post.like = true;
					for (Iterator<Social> it = post.socials.iterator(); it.hasNext();) {
						if (it.next().id == social.id) {
							it.remove();
						}
					}
					post.socials.add(0, social);
					post.likeCount++;
					databaseHelper.getPostsDataDao().update(post);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "updateLike", e);
		}
	}

	/** Adds a comment to the cached card, after its others. */
	public void addComment(int postUserId, int cardId, Comment comment) {
		try {
			for (Post post : getCachedPosts(postUserId, cardId)) {
				post.comments.add(comment);
				databaseHelper.getPostsDataDao().update(post);
			}
		} catch (SQLException e) {
			Log.e(TAG, "addComment", e);
		}
	}

	/** Takes a deleted comment out of the cached card. */
	public void RemovePostComment(int cardId, int commentId) {
		try {
			List<Post> posts = databaseHelper.getPostsDataDao().queryBuilder().where()
					.eq("cardId", new SelectArg(cardId)).query();
			for (Post post : posts) {
				for (Iterator<Comment> it = post.comments.iterator(); it.hasNext();) {
					Comment comment = it.next();
					if (comment.id != null && comment.id == commentId) {
						it.remove();
					}
				}
				databaseHelper.getPostsDataDao().update(post);
			}
		} catch (SQLException e) {
			Log.e(TAG, "RemovePostComment", e);
		}
	}

	/**
	 * The name the signed-in user gave userId, from their follows, else from their fans; "" when
	 * they gave none, null when userId is none of these.
	 */
	public String checkUsersRemark(int userId) {
		if (userInfo == null) {
			return null;
		}
		try {
			FansAndFollow follow = databaseHelper.getFansDao().queryBuilder().orderBy("type", true).where()
					.eq("ownerid", new SelectArg(userInfo.userId)).and().eq("userid", new SelectArg(userId))
					.queryForFirst();
			if (follow != null) {
				return follow.remark == null ? "" : follow.remark;
			}
		} catch (SQLException e) {
			Log.e(TAG, "checkUsersRemark", e);
		}
		return null;
	}

	/** Whether the signed-in user follows userId, as their stored follows say. */
	public boolean checkIsFriend(int userId) {
		try {
			return userInfo != null && databaseHelper.getFansDao().queryBuilder().where()
					.eq("ownerid", new SelectArg(userInfo.userId)).and().eq("type", 0).and()
					.eq("userid", new SelectArg(userId)).countOf() > 0;
		} catch (SQLException e) {
			Log.e(TAG, "checkIsFriend", e);
			return false;
		}
	}

	/** Whether the signed-in user's friend request to userId still waits for an answer. */
	public boolean checkIsAuthFriend(int userId) {
		try {
			return userInfo != null && databaseHelper.getAuthFriendDatDao().queryBuilder().where()
					.eq("ownerId", new SelectArg(userInfo.userId)).and().eq("uid", new SelectArg(userId))
					.countOf() > 0;
		} catch (SQLException e) {
			Log.e(TAG, "checkIsAuthFriend", e);
			return false;
		}
	}

	/** Records a friend request sent to uid, which now waits for an answer. */
	public void addAuthFriend(Integer uid, int ownerId) {
		AuthFriend request = new AuthFriend();
		request.id = uid;
		request.uid = uid;
		request.ownerId = ownerId;
		try {
			databaseHelper.getAuthFriendDatDao().createOrUpdate(request);
		} catch (SQLException e) {
			Log.e(TAG, "addAuthFriend", e);
		}
	}

	/** The events (history type 8) going on now: started, and not yet finished (seconds). */
	public List<History> getOpenEvents() {
		long now = System.currentTimeMillis() / 1000;
		try {
			return databaseHelper.getHistoryDataDao().queryBuilder().where().eq("type", new SelectArg(8))
					.and().le("eventStartTime", new SelectArg(now)).and().gt("eventFinishTime", new SelectArg(now))
					.query();
		} catch (SQLException e) {
			Log.e(TAG, "getOpenEvents", e);
			return new ArrayList<History>();
		}
	}

	/** Marks the cached copies of a card wanted by the signed-in user, the want count one up. */
	public void updateWant(int postUserId, int cardId) {
		try {
			for (Post post : getCachedPosts(postUserId, cardId)) {
				if (!post.desired) {
					post.desired = true;
					post.desireCount++;
					databaseHelper.getPostsDataDao().update(post);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "updateWant", e);
		}
	}

	/** The current appointments of a date list reply. */
	public List<DateInfo> getDateInJSON(JSONObject json) {
		return parseDates(json, false);
	}

	/** The finished appointments of a date list reply. */
	public List<DateInfo> getOldDateInJSON(JSONObject json) {
		return parseDates(json, true);
	}

	private List<DateInfo> parseDates(JSONObject json, boolean old) {
		List<DateInfo> dates = new ArrayList<DateInfo>();
		JSONArray items = json.optJSONArray("appointments");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			DateInfo date = new DateInfo();
			date.dateId = item.optInt("id");
			date.publisherId = item.optInt("user_id");
			date.nickname = item.optString("nickname");
			date.avatar = item.optString("avatar");
			date.gender = item.optInt("gender");
			date.userExp = item.optInt("user_exp", 1);
			date.title = item.optString("title");
			date.restName = item.optString("rest_name");
			date.publishTime = item.optLong("time");
			date.payType = item.optInt("payment");
			date.limitType = item.optInt("limitation");
			date.InviteeNumber = item.optInt("invitee_number");
			date.applicantCount = item.optInt("number");
			date.Status = item.optInt("status");
			date.checkStatus = item.optInt("check_status");
			date.isOldDate = old;
			dates.add(date);
		}
		return dates;
	}

	/** Makes the reply's current appointments the stored rows of the list listName, in order. */
	public void refreshDate(JSONObject json, String listName) {
		try {
			Dao<DateInfo, Object> dateDao = databaseHelper.getDateInfoDataDao();
			Dao<DateInfoId, Object> idDao = databaseHelper.getDateInfoIdDataDao();
			DeleteBuilder<DateInfoId, Object> delete = idDao.deleteBuilder();
			delete.where().eq("listName", new SelectArg(listName));
			delete.delete();
			List<DateInfo> dates = getDateInJSON(json);
			for (int i = 0; i < dates.size(); i++) {
				DeleteBuilder<DateInfo, Object> old = dateDao.deleteBuilder();
				old.where().eq("dateId", new SelectArg(dates.get(i).dateId));
				old.delete();
				dateDao.create(dates.get(i));
				DateInfoId id = new DateInfoId();
				id.listName = listName;
				id.id = dates.get(i).dateId;
				id.order = i;
				idDao.create(id);
			}
		} catch (SQLException e) {
			Log.e(TAG, "refreshDate", e);
		}
	}

	/** The stored rows of the date list listName, in order: never null. */
	public List<DateInfo> getDateInfos(String listName) {
		List<DateInfo> dates = new ArrayList<DateInfo>();
		try {
			for (DateInfoId id : databaseHelper.getDateInfoIdDataDao().queryBuilder().orderBy("order", true)
					.where().eq("listName", new SelectArg(listName)).query()) {
				DateInfo date = databaseHelper.getDateInfoDataDao().queryBuilder().where()
						.eq("dateId", new SelectArg(id.id)).queryForFirst();
				if (date != null) {
					dates.add(date);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "getDateInfos", e);
		}
		return dates;
	}
}
