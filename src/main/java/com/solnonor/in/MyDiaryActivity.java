/*
 * Shows the signed-in user's own diary screen as one pull-to-refresh list. Its first three rows
 * are a profile header, a sort and city tab row and a status row, and cards of the current kind
 * follow them. init wires the list listeners, schedules the first refresh and fetches the profile
 * backgrounds. A refresh, city choice, order switch or load-more builds a cards request URL from
 * shared state: kind, page counters, the largest card id seen, city code and distance flag. Each
 * reply replaces or extends the post lists, copies the user's counters into both the local and the
 * shared user info, and enables load-more only when the reply filled a page.
 */
package com.solnonor.in;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.PelrinorQuery;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util.MyDiaryCityChoiceDialog;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.data.DiaryPost;
import com.solnonor.in.data.Restaurant;
import com.solnonor.in.data.UserInfo;
import com.solnonor.in.db.Backgrounds;
import com.solnonor.in.db.Post;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.maxwin.view.XListView;
import com.solnonor.in.tools.viewpager.AutoScrollPoster;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyDiaryActivity extends _AbstractActivity {

	private static ViewPager pager;
	/**
	 * Side length in pixels of the square dish images, computed once in init from the display
	 * width.
	 */
	private int imageSize;

	/**
	 * Stays -1 until init copies the shared user id; it is passed to the detail screens as the
	 * source user.
	 */
	private int userId = -1;
	/**
	 * Local mirror of the profile fields; every reply handler assigns each field here and on
	 * ResourceTaker.userInfo in one chained statement.
	 */
	private UserInfo userInfo = new UserInfo();
	private ResourceTaker taker;

	/**
	 * Static, so the list outlives any single activity instance; init creates it only while it is
	 * still null. It backs the rows for kind 3.
	 */
	private static List<Restaurant> collection;
	private List<DiaryPost> desirePosts = new ArrayList<DiaryPost>();
	private List<DiaryPost> atePosts = new ArrayList<DiaryPost>();

	private CardAdapter adapter;
	/**
	 * Static like collection, so a value set by an earlier instance carries over; init replaces
	 * only the initial -1.
	 */
	private static int currentType = -1; // 1:desire 2:ate 3:collection
	/**
	 * Page counters hold the next page to request; a reply that fills a page increments the
	 * counter for its kind, and refreshes reset the ate counter to 1.
	 */
	private int desirePage = 1;
	private int atePage = 1;
	private int collectionPage = 1;
	/**
	 * These flags drop to false once a reply returns fewer items than a page.
	 */
	private boolean ateMore = true;
	private boolean collectionMore = true;
	private boolean desireMore = true;
	/**
	 * Largest cardId seen in each list, sent as last_receive_item_id; the loops only ever raise
	 * these values, even when a list is replaced.
	 */
	private int maxAteId = 0;
	private int maxDesireId = 0;
	/**
	 * Replaced by the backgrounds request and by the album screen's result, sorted by priority,
	 * and shown in the header poster.
	 */
	private ArrayList<Backgrounds> backgrounds = new ArrayList<Backgrounds>();
	private String introduction;
	/**
	 * True when the backgrounds reply carries default_introduction equal to 1.
	 */
	private boolean defaultIntrodution = false;
	/**
	 * Placeholder bitmaps loaded from the image cache in init and reused for every row.
	 */
	private Bitmap defaultImage;
	private Bitmap defaultRestImage;
	private Bitmap defaultmanAvatar;
	private Bitmap defaultfamanAvatar;
	/**
	 * City codes from the latest reply that had a city_code array; the status row shows their
	 * count.
	 */
	private String[] cities;
	/**
	 * Built anew in each refresh reply, so it stays null until the first reply arrives and city
	 * taps do nothing before that.
	 */
	private MyDiaryCityChoiceDialog cityDialog;
	/**
	 * Both filters are added to every cards request; the value "all" means no city_code parameter
	 * is sent.
	 */
	private boolean byDistance = false;
	private String curCode = "all";
	/**
	 * Set when the header builds a poster, so onPause and onResume can stop and restart its
	 * scrolling.
	 */
	private AutoScrollPoster autoScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_diary);
		init();
	}

	private PelrinorQuery tabsQuery;

	/**
	 * Sets defaults and placeholders, wires the list's scroll, refresh and load-more listeners,
	 * schedules the first refresh 500 ms later and requests the profile backgrounds in parallel.
	 */
	private void init() {
		taker = new ResourceTaker(this);
		// Because currentType is static, only the first creation falls back to kind 2; later
		// instances keep the kind last used.
		if (currentType == -1)
			currentType = 2;
		if (collection == null)
			collection = new ArrayList<Restaurant>();
		Display display = getWindowManager().getDefaultDisplay();
		// For example, a 1080-pixel-wide display gives (int)(1080 * 0.89092) = 962 pixels per
		// image side.
		imageSize = (int) (display.getWidth() * 0.89092f);
		if (defaultImage == null)
			defaultImage = cQuery.getCachedImage(R.drawable.default_photo);
		if (defaultRestImage == null)
			defaultRestImage = cQuery.getCachedImage(R.drawable.rest_default);
		if (defaultmanAvatar == null)
			defaultmanAvatar = cQuery
					.getCachedImage(R.drawable.default_avatar_man);
		if (defaultfamanAvatar == null)
			defaultfamanAvatar = cQuery
					.getCachedImage(R.drawable.default_avatar_faman);

		// ResourceTaker.userInfo must already be set here; the URLs below dereference it too.
		userId = ResourceTaker.userInfo.userId;
		
		cQuery.id(R.id.title_text).text(ResourceTaker.userInfo.nickname);

		adapter = new CardAdapter();
		cQuery.id(R.id.diary_list).adapter(adapter);
		((XListView) cQuery.id(R.id.diary_list).getView()).setPullLoadEnable(false);
		((XListView) cQuery.id(R.id.diary_list).getView()).setPullRefreshEnable(true);
		((XListView) cQuery.id(R.id.diary_list).getView())
		.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the first or second list position is the top visible one, the floating tab
				// bar stays hidden; once the list scrolls past them, layoutTabs appears so the
				// tabs stay reachable.
				if(firstVisibleItem<=1){
					cQuery.id(R.id.layoutTabs).visibility(View.GONE);
				} else{
					cQuery.id(R.id.layoutTabs).visibility(View.VISIBLE);
				}
			}
		});
		((XListView) cQuery.id(R.id.diary_list).getView())
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						((XListView) cQuery.id(R.id.diary_list).getView()).setPullLoadEnable(false);
						// Only the ate page counter is reset here; desirePage keeps its value.
						atePage = 1;
						// The kind is captured at request time for the page counters and for
						// deciding whether to redraw; the list to fill is chosen from currentType
						// when the reply arrives.
						final int type = currentType;
						// Always asks for page 1 with purpose=refresh; like the city and load-more
						// requests it keeps the chosen city and distance order.
						final String url = ResourceTaker
								.getGetCardsV6URL()+ "?auth_token="
								+ ResourceTaker.userInfo.authToken + "&kind="
								+ currentType + "&page=" + 1
								+ "&last_receive_item_id=" + maxAteId
								+ "&user_id=" + ResourceTaker.userInfo.userId+ "&purpose=refresh"+(curCode.equals("all") ? "" : "&city_code="+curCode)+(byDistance ? "&sort_type=distance&lat="+ResourceTaker.MY_LOCATION.lat+"&lon="+ResourceTaker.MY_LOCATION.lon : "");
						cQuery.ajax(
								url,
								JSONObject.class,
								new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url,
											JSONObject object, AjaxStatus status) {
										if (object != null) {
											// The chosen list is replaced wholesale by the parsed
											// page, not appended to.
											if (currentType == 2) {
												atePosts = new ResourceTaker(
														MyDiaryActivity.this)
														.getDiaryInJSON(object);
												for (DiaryPost current : atePosts) {
													if (current.cardId > maxAteId)
														maxAteId = current.cardId;
												}
											} else {
												desirePosts = new ResourceTaker(
														MyDiaryActivity.this)
														.getDiaryInJSON(object);
												for (DiaryPost current : desirePosts) {
													if (current.cardId > maxDesireId)
														maxDesireId = current.cardId;
												}
											}
											try {
												// When the reply lacks city_code, the earlier cities
												// array is kept and handed to the new dialog.
												if(object.has("city_code")){
													cities = new String[object
														            			.getJSONArray("city_code").length()];
												    for(int index = 0;index<object
														.getJSONArray("city_code").length();index++){
														    cities[index] = object.getJSONArray("city_code").getString(index);
												    }
												
											    }
												// A fresh dialog is built on each refresh reply,
												// replacing the previous one and its listener.
												cityDialog = new MyDiaryCityChoiceDialog(MyDiaryActivity.this);
												cityDialog.setCities(cities);
												cityDialog.setOnClickListener(new MyDiaryCityChoiceDialog.OnClickListener() {
													
													@Override
													public void onCityClick(String code) {
														// Choosing a city resets the ate page and asks for
														// page 1 of the current kind with the new city
														// filter; the loading dialog is hidden again in
														// every branch of the reply.
														curCode = code;
														cQuery.id(R.id.txtHeaderCity).text(curCode.equals("all") ? "全部"
																: new ResourceTaker(MyDiaryActivity.this).getCurrentCityName(curCode));
														atePage = 1;
														String url = ResourceTaker
																.getGetCardsV6URL()+ "?auth_token="
																+ ResourceTaker.userInfo.authToken + "&kind="
																+ currentType + "&page=" + 1
																+ "&last_receive_item_id=" + maxAteId
																+ "&user_id=" + ResourceTaker.userInfo.userId+ "&purpose=refresh"+(curCode.equals("all") ? "" : "&city_code="+curCode)+(byDistance ? "&sort_type=distance&lat="+ResourceTaker.MY_LOCATION.lat+"&lon="+ResourceTaker.MY_LOCATION.lon : "");
														showLoadingDialog();
														cQuery.ajax(
																url,
																JSONObject.class,
																new AjaxCallback<JSONObject>() {
																	@Override
																	public void callback(String url,
																			JSONObject object, AjaxStatus status) {
																		if (object != null) {
																			// Whatever the current kind, this reply is stored in
																			// atePosts and raises maxAteId.
																			atePosts = new ResourceTaker(MyDiaryActivity.this)
																					.getDiaryInJSON(object);
																			for (DiaryPost current : atePosts) {
																				if (current.cardId > maxAteId)
																					maxAteId = current.cardId;
																			}
																			try {
																				JSONArray array = object
																						.getJSONArray("cards");
																				// A page counts as full when the cards returned plus
																				// skip_item_count reach page_size. With page_size
																				// 20, 15 cards and 3 skipped, 18 < 20 ends paging;
																				// with 17 cards, 20 is not less, so the page
																				// advances and load-more is enabled.
																				if (array.length()
																						+ object.getInt("skip_item_count") < object
																						.getInt("page_size")) {
																					ateMore = false;
																					(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(false);
																				} else {
																					atePage++;
																					(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(true);
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																				new CustomPopupNoButton(
																						MyDiaryActivity.this)
																						.setContent(
																								R.string.circle_loadmore_error)
																						.setIcon(R.drawable.warning)
																						.show(1500);
																			}
																			// Redraws even when the page fields were missing,
																			// since the post list was already replaced.
																			adapter.notifyDataSetChanged();
																		} else {
																			new CustomPopupNoButton(
																					MyDiaryActivity.this)
																					.setContent(
																							R.string.circle_loadmore_error)
																					.setIcon(R.drawable.warning)
																					.show(1500);
																		}
																		((XListView) cQuery.id(R.id.diary_list)
																				.getView()).stopRefresh();
																		hideLoadingDialog();
																	}

																});
													}
												});
												
												
												// Missing keys in the user object throw
												// JSONException. Fields assigned before the throw
												// keep their new values, and the page logic below is
												// skipped.
												ResourceTaker.userInfo.avatar = userInfo.avatar = object
														.getJSONObject("user")
														.getString("avatar");
												// An empty avatar is replaced by a files URL built
												// from the user id.
												if(userInfo.avatar.trim().equals(""))
												{//头像为空时，如果拍过该用户头像存在
													ResourceTaker.userInfo.avatar  =userInfo.avatar  = (ResourceTaker.getFilesURL()+"/avatar/"+ResourceTaker.userInfo.userId+".jpg");
												}
												Log.i(getClass().getName(),"avatar : " + userInfo.avatar);
												ResourceTaker.userInfo.photoCount = userInfo.photoCount =object
														.getJSONObject("user")
														.getInt("pic_sum");
												ResourceTaker.userInfo.fansCount = userInfo.fansCount =object
														.getJSONObject("user")
														.getInt("fans_count");
												ResourceTaker.userInfo.followCount = userInfo.followCount =object
														.getJSONObject("user")
														.getInt("follow_count");
												ResourceTaker.userInfo.introduction = userInfo.introduction =object
														.getJSONObject("user")
														.getString("introduction");
												ResourceTaker.userInfo.bePraisedCount = userInfo.bePraisedCount =object
														.getJSONObject("user")
														.getInt("be_praised_count");
												JSONArray array = object
														.getJSONArray("cards");
												// Same full-page test as in the city reply, but the
												// counter and flag are chosen by the kind captured
												// at request time.
												if (array.length()
														+ object.getInt("skip_item_count") < object
														.getInt("page_size")) {
													if (type == 2)
														ateMore = false;
													else
														desireMore = false;
													(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(false);
												} else {
													if (type == 2)
														atePage++;
													else
														desirePage++;
													(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(true);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												new CustomPopupNoButton(
														MyDiaryActivity.this)
														.setContent(
																R.string.circle_loadmore_error)
														.setIcon(R.drawable.warning)
														.show(1500);
											}
											// Skips the redraw when the user switched kind while
											// the request was in flight.
											if (type == currentType)
												adapter.notifyDataSetChanged();
										} else {
											new CustomPopupNoButton(
													MyDiaryActivity.this)
													.setContent(
															R.string.circle_loadmore_error)
													.setIcon(R.drawable.warning)
													.show(1500);
										}
										((XListView) cQuery.id(R.id.diary_list)
												.getView()).stopRefresh();
									}

								});
					}

					@Override
					public void onLoadMore() {
						// Uses the kind at the moment of the pull; loadMore captures it again for
						// its reply.
						loadMore(currentType);
					}
				});
		tabsQuery = new PelrinorQuery(cQuery.id(R.id.layoutTabs).getView());
		// The Handler is created on the main thread, so the refresh starts on it after 500 ms,
		// once the list has been laid out.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				showHeader();
				((XListView) cQuery.id(R.id.diary_list)
						.getView()).startRefresh();
			}
		}, 500);

		// auth_token is appended after user_id; the background reply updates the poster, not the
		// card list.
		String url = ResourceTaker.getGetBackgroundURL()
				+ "?user_id=" + ResourceTaker.userInfo.userId
				+ (ResourceTaker.userInfo != null ? "&auth_token="
						+ ResourceTaker.userInfo.authToken : "");

		cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					try {
						JSONArray json = object.getJSONArray("backgrounds");
						// The parsed backgrounds replace the old list and are sorted by ascending
						// priority before the header is redrawn.
						backgrounds = new ResourceTaker(MyDiaryActivity.this)
								.updateBackgrounds(json, ResourceTaker.userInfo.userId);
						Collections.sort(backgrounds,
								new BackgroundComparator());
						if (adapter != null)
							adapter.notifyDataSetChanged();
						
						// Read after the backgrounds are applied, so a missing introduction key
						// still leaves the new backgrounds in place.
						introduction = object.getString("introduction");
						defaultIntrodution = (object
								.getInt("default_introduction") == 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

		});
		
		//切换排序方式
		cQuery.id(R.id.txtHeaderOrderBy).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header's order label and the tab row's label both go through switchOrder, so
				// either one toggles the same flag.
				switchOrder((TextView)v);
			}
		});

	}

 /**
  * Orders backgrounds by ascending priority using the field's own compareTo; a null priority on
  * the first argument throws.
  */
 public class BackgroundComparator implements Comparator<Backgrounds> {

	@Override
	public int compare(Backgrounds b1, Backgrounds b2) {
		return b1.priority.compareTo(b2.priority);
	}
}
	

 /**
  * Flips byDistance, updates both order labels and reloads page 1 with the city filter kept. The
  * kind is fixed at 2, so the result always lands in atePosts. Distance requests add the current
  * latitude and longitude.
  */
 public void switchOrder(final TextView tv){
		// Distance order needs a location fix; without one the order stays by time.
		if (ResourceTaker.MY_LOCATION == null)
			return;
		// The flag flips before the request is sent, so a failed reply still leaves the new order
		// selected and labeled.
		byDistance = !(byDistance);
		String url = "";
		if (byDistance) {
			tv.setText("距离排序");
			cQuery.id(R.id.txtHeaderOrderBy).text("距离排序");
			// Page 1 is requested, so the ate counter restarts; a full reply raises it to 2.
			atePage = 1;
			url =ResourceTaker
					.getGetCardsV6URL()+ "?auth_token="
					+ ResourceTaker.userInfo.authToken + "&kind="
					+ 2 + "&page=" + 1
					+ "&last_receive_item_id=" + maxAteId
					+ "&user_id=" + ResourceTaker.userInfo.userId+ "&purpose=refresh"+"&sort_type=distance"+"&lat="+ResourceTaker.MY_LOCATION.lat+"&lon="+ResourceTaker.MY_LOCATION.lon+(curCode.equals("all") ? "" : "&city_code="+curCode);
		} else {
			tv.setText("时间排序");
			cQuery.id(R.id.txtHeaderOrderBy).text("时间排序");
			atePage = 1;
			url =ResourceTaker
					.getGetCardsV6URL()+ "?auth_token="
					+ ResourceTaker.userInfo.authToken + "&kind="
					+ 2 + "&page=" + 1
					+ "&last_receive_item_id=" + maxAteId
					+ "&user_id=" + ResourceTaker.userInfo.userId+ "&purpose=refresh"+(curCode.equals("all") ? "" : "&city_code="+curCode);
		}
		showLoadingDialog();
		cQuery.ajax(
				url,
				JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url,
							JSONObject object, AjaxStatus status) {
						if (object != null) {
							atePosts = new ResourceTaker(MyDiaryActivity.this)
									.getDiaryInJSON(object);
							for (DiaryPost current : atePosts) {
								if (current.cardId > maxAteId)
									maxAteId = current.cardId;
							}
							try {
								// As in the refresh reply, cities change only when the reply
								// carries a city_code array.
								if(object.has("city_code")){
									cities = new String[object
										            			.getJSONArray("city_code").length()];
								    for(int index = 0;index<object
										.getJSONArray("city_code").length();index++){
										    cities[index] = object.getJSONArray("city_code").getString(index);
								    }
								 }
								ResourceTaker.userInfo.avatar = userInfo.avatar =object.getJSONObject(
										"user").getString("avatar");
								if(userInfo.avatar.trim().equals(""))
								{//头像为空时，如果拍过该用户头像存在
									ResourceTaker.userInfo.avatar = userInfo.avatar = (ResourceTaker.getFilesURL()+"/avatar/"+ResourceTaker.userInfo.userId+".jpg");
								}
								Log.i(getClass().getName(),"avatar : " + userInfo.avatar);
								ResourceTaker.userInfo.photoCount = userInfo.photoCount = object
										.getJSONObject("user")
										.getInt("pic_sum");
								ResourceTaker.userInfo.fansCount = userInfo.fansCount = object
										.getJSONObject("user")
										.getInt("fans_count");
								ResourceTaker.userInfo.followCount = userInfo.followCount = object
										.getJSONObject("user")
										.getInt("follow_count");
								ResourceTaker.userInfo.introduction = userInfo.introduction = object
										.getJSONObject("user")
										.getString("introduction");
								ResourceTaker.userInfo.bePraisedCount = userInfo.bePraisedCount = object
										.getJSONObject("user")
										.getInt("be_praised_count");
								JSONArray array = object
										.getJSONArray("cards");
								// Same full-page rule as the refresh: returned cards plus
								// skip_item_count must reach page_size for paging to continue.
								if (array.length()
										+ object.getInt("skip_item_count") < object
										.getInt("page_size")) {
										ateMore = false;
										(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(false);
								} else {
									
										atePage++;
									(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								new CustomPopupNoButton(
										MyDiaryActivity.this)
										.setContent(
												R.string.circle_loadmore_error)
										.setIcon(R.drawable.warning)
										.show(1500);
							}
								// Redraws even after a parse error, because atePosts was already
								// replaced above.
								adapter.notifyDataSetChanged();
						} else {
							new CustomPopupNoButton(
									MyDiaryActivity.this)
									.setContent(
											R.string.circle_loadmore_error)
									.setIcon(R.drawable.warning)
									.show(1500);
						}
						hideLoadingDialog();
						((XListView) cQuery.id(R.id.diary_list)
								.getView()).stopRefresh();
					}

				});
	}
 
	/**
	 * Does nothing when the list view is not available. Otherwise it shows the list header, sets
	 * stackFromBottom to true if needed and then to false, so the list always ends up stacking
	 * from the top.
	 */
	public void showHeader() {
		if (cQuery != null && cQuery.id(R.id.diary_list) != null
				&& cQuery.id(R.id.diary_list).getView() != null) {
			((XListView) cQuery.id(R.id.diary_list).getView()).showHeader();
			if (!cQuery.id(R.id.diary_list).getListView().isStackFromBottom()) {
				cQuery.id(R.id.diary_list).getListView().setStackFromBottom(true);
			}
			cQuery.id(R.id.diary_list).getListView().setStackFromBottom(false);
		}
	}
	
	/**
	 * Rows 0 to 2 are fixed (profile header, tab row, status row) and data rows start at 3, so
	 * every data index is position minus 3. getItem must only be called for positions 3 and above.
	 */
	class CardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Each kind adds three fixed rows; for example, 5 ate posts give 8 rows. Any kind
			// other than 1 or 2 counts the collection.
			return currentType == 2 ? atePosts.size() + 3 : currentType == 1 ? desirePosts
					.size() + 3 : collection.size() + 3;
		}

		@Override
		public Object getItem(int position) {
			return currentType == 2 ? atePosts.get(position-3) : currentType == 1 ? desirePosts
					.get(position-3) : collection.get(position-3);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Views are never recycled; each call inflates a new row and points the shared aQuery
			// field at it.
			View returnView = null;

			if (position == 0) {
				returnView = getLayoutInflater().inflate(
						 R.layout.item_my_doary_userinfov2, null, false);
				aQuery = new AQuery(returnView);

				// setCompoundDrawables needs bounds set beforehand, so each level icon gets bounds
				// equal to its minimum size.
				final Drawable drawable_nromel1 = getResources().getDrawable(R.drawable.user_level1);
				final Drawable drawable_nromel2 = getResources().getDrawable(R.drawable.user_level2);
				final Drawable drawable_nromel3 = getResources().getDrawable(R.drawable.user_level3);	
				final Drawable drawable_nromel4 = getResources().getDrawable(R.drawable.user_level4);
				final Drawable drawable_nromel5 = getResources().getDrawable(R.drawable.user_level5);
				final Drawable drawable_nromel6 = getResources().getDrawable(R.drawable.user_level6);
				final Drawable drawable_nromel7 = getResources().getDrawable(R.drawable.user_level7);
				final Drawable drawable_nromel8 = getResources().getDrawable(R.drawable.user_level8);
				final Drawable drawable_nromel9 = getResources().getDrawable(R.drawable.user_level9);
				drawable_nromel1.setBounds(0,0,drawable_nromel1.getMinimumWidth(), drawable_nromel1.getMinimumHeight());
				drawable_nromel2.setBounds(0,0,drawable_nromel2.getMinimumWidth(), drawable_nromel2.getMinimumHeight());
				drawable_nromel3.setBounds(0,0,drawable_nromel3.getMinimumWidth(), drawable_nromel3.getMinimumHeight());
				drawable_nromel4.setBounds(0,0,drawable_nromel4.getMinimumWidth(), drawable_nromel4.getMinimumHeight());
				drawable_nromel5.setBounds(0,0,drawable_nromel5.getMinimumWidth(), drawable_nromel5.getMinimumHeight());
				drawable_nromel6.setBounds(0,0,drawable_nromel6.getMinimumWidth(), drawable_nromel6.getMinimumHeight());
				drawable_nromel7.setBounds(0,0,drawable_nromel7.getMinimumWidth(), drawable_nromel7.getMinimumHeight());
				drawable_nromel8.setBounds(0,0,drawable_nromel8.getMinimumWidth(), drawable_nromel8.getMinimumHeight());
				drawable_nromel9.setBounds(0,0,drawable_nromel9.getMinimumWidth(), drawable_nromel9.getMinimumHeight());
				
				// checkUserLevel's result from 1 to 9 picks the level title and icon; any other
				// value leaves the layout's default text.
				switch( checkUserLevel(ResourceTaker.userInfo.userExperience)){
				case 1:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉菜鸟");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel1, null);
					break;
				case 2:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉学徒");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel2,null);
					break;
				case 3:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉精英");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel3,null);
					break;
				case 4:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉达人");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel4,null);
					break;
				case 5:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉大师");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel5,null);
					break;
				case 6:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉专家");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel6,null);
					break;
				case 7:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉宗师");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel7,null);
					break;
				case 8:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉圣人");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel8,null);
					break;
				case 9:
					aQuery.id(R.id.txt_userlevel).getTextView().setText("烤肉之神");
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, drawable_nromel9,null);
					break;
				}
				// For this one user id, the level icon is removed and the btnCreateDate view is
				// shown playing an animated resource instead.
				if(ResourceTaker.userInfo.userId == 100009)
				{
					aQuery.id(R.id.txt_userlevel).getTextView().setCompoundDrawables(null, null, null,null);
					aQuery.id(R.id.btnCreateDate).visible();
					GifImageView giv = (GifImageView)aQuery.id(R.id.btnCreateDate).getView();
					try {
						GifDrawable gifFromResource = new GifDrawable( getResources(), R.drawable.user_level_admingif );
						gifFromResource.addAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationCompleted() {
								
							}
						});
						giv.setImageDrawable(gifFromResource);
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
				// Opens the album editor with request code 121; its result replaces backgrounds in
				// onActivityResult.
				aQuery.id(R.id.btnEditBackground).clicked(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								startActivityForResult(new Intent(
										MyDiaryActivity.this,
										PersonalAlbumActivity.class)
										.putExtra("isOwner", true)
										.putExtra("backgrounds", backgrounds)
										.putExtra("introduction",introduction)
										.putExtra("default_introduction",defaultIntrodution), 121);
							}
						});
				// With no backgrounds, the poster is left unset. With exactly one, auto-scroll
				// starts at 4000 ms and is stopped at once.
				if (backgrounds.size() > 0) {
					AutoScrollPoster mPosterView = (AutoScrollPoster)aQuery.id(R.id.viewPager).getView();
					
					mPosterView.addItems(backgrounds);
					mPosterView.setScaleType(ImageView.ScaleType.FIT_XY);
					mPosterView.needLoadAnimation(false);
					mPosterView.startAutoScroll(
							4000);
					if(backgrounds.size()==1){
						mPosterView.stopScroll();
					}
					mPosterView
							.setOnItemViewClickListener(new AutoScrollPoster.OnItemViewClickListener() {

								@Override
								public void onItemViewClick(View view,
										Object item) {
									Bundle bundle = new Bundle();
									Intent intent = new Intent();
									intent.setClass(MyDiaryActivity.this,PhotoViewActivity.class);
									intent.putExtra("fromBackground", true);
									// The whole backgrounds list is passed, whichever poster item
									// was tapped.
									bundle.putSerializable("background",
											backgrounds);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
					// Each header rebuild creates a new poster, and the latest one is kept for
					// pausing and resuming.
					autoScrollView = mPosterView;

				}

				aQuery.id(R.id.btnAddFriend).gone();
				aQuery.id(R.id.btnEditRemark).gone();
				
				aQuery.id(R.id.back_btn).getView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						finish();
					}
				});

				// The remark line shows the nickname with a gray shadow; the separate nickname,
				// chat and add-friend views are hidden on one's own diary.
				aQuery.id(R.id.txtRemark).text(ResourceTaker.userInfo.nickname);
				aQuery.id(R.id.txtRemark)
				.getTextView()
				.setShadowLayer(
						20.0f,
						4.0f,
						4.0f,
						Color.parseColor("#616161"));
				aQuery.id(R.id.txtNickName).gone();
				aQuery.id(R.id.btnChat).gone();
				aQuery.id(R.id.btnAddFriend).gone();

				if (ResourceTaker.userInfo.avatar != null) {
					ImageOptions options = new ImageOptions();
					// Round corners of 66 are applied, and the preset bitmap is shown until the
					// avatar downloads.
					options.round = 66;

					// Gender 0 gets the female placeholder; any other value gets the male one.
					if (ResourceTaker.userInfo.gender == 0) {
						options.preset = defaultfamanAvatar;
					} else {
						options.preset = defaultmanAvatar;
					}
					String url = ResourceTaker.userInfo.avatar;
					// Requests a sized avatar. A URL ending in "/0" has its final "0" replaced, so
					// ".../0" becomes ".../132"; any other URL gets "!132" appended.
					if(url.endsWith("/0")){
						 url = url.substring(0,url.length()-1)+"132";
					}else{
						 url = url+"!132";
					}
					aQuery.id(R.id.imgAvatar).image(url, options)
							.clicked(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											MobclickAgent.onEvent(MyDiaryActivity.this,"my_diary_avatar");
											startActivity(new Intent(
													MyDiaryActivity.this,
													PhotoViewActivity.class)
													.putExtra("isAvatar", true)
													.putExtra(
															"avatar",
															ResourceTaker.userInfo.avatar));
										}
									});
				}

				// The gender icon is always made visible; only its image depends on gender.
				if (ResourceTaker.userInfo.gender == 0) {
					aQuery.id(R.id.remark_icon).getImageView()
							.setBackgroundResource(R.drawable.female);
					aQuery.id(R.id.remark_icon).getImageView()
							.setVisibility(View.VISIBLE);
				} else {
					aQuery.id(R.id.remark_icon).getImageView()
							.setBackgroundResource(R.drawable.male);
					aQuery.id(R.id.remark_icon).getImageView()
							.setVisibility(View.VISIBLE);
				}
				aQuery.id(R.id.txtPhotoCount).text(
						"" + ResourceTaker.userInfo.photoCount);
				// This count view shows the be-praised count taken from the latest cards reply.
				aQuery.id(R.id.txtRestCount).text(
						"" + ResourceTaker.userInfo.bePraisedCount);
				aQuery.id(R.id.txtFansCount).text(
						"" + ResourceTaker.userInfo.fansCount);
				aQuery.id(R.id.txtFollowCount).text(
						"" + ResourceTaker.userInfo.followCount);
				// The introduction is hidden when null or empty.
				if ((ResourceTaker.userInfo.introduction != null)
						&& !ResourceTaker.userInfo.introduction.equals("")) {
					aQuery.id(R.id.txtIntroduction).visible()
							.text(ResourceTaker.userInfo.introduction);
				} else {
					aQuery.id(R.id.txtIntroduction).gone();
				}

				aQuery.id(R.id.txtId).text("美食秀秀号："+ResourceTaker.userInfo.userId);
				
				// The desire and collection buttons open their own screens instead of switching
				// currentType.
				aQuery.id(R.id.btnDesire).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyDiaryActivity.this,
								DesireActivity.class));
					}
				});

				aQuery.id(R.id.btnCollection).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyDiaryActivity.this,
								DiaryCollectionActivity.class));
					}
				});
				aQuery.id(R.id.layout_FansCount).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The fans list is opened with type 1 and the follow list with type 0,
						// both for the current user's id.
						startActivity(new Intent(MyDiaryActivity.this,
								FansListActivity.class).putExtra("type", 1)
								.putExtra("userid", ResourceTaker.userInfo.userId));
					}
				});
				
				aQuery.id(R.id.layout_FollowCount).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(MyDiaryActivity.this,
								MyFollowListActivity.class).putExtra("type", 0)
								.putExtra("userid", ResourceTaker.userInfo.userId));
					}
				});
			} else if (position == 1) {
				returnView = getLayoutInflater().inflate(
						R.layout.item_my_diary_tab, null, false);
				aQuery = new AQuery(returnView);
				// The tab row is rebuilt on every redraw, so its label always follows byDistance.
				if (byDistance) {
					aQuery.id(R.id.txtOrderBy).text("距离排序");
				} else {
					aQuery.id(R.id.txtOrderBy).text("时间排序");
				}
				aQuery.id(R.id.txtOrderBy).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switchOrder((TextView)v);
					}
				});
				aQuery.id(R.id.layoutCity).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The dialog exists only after the first refresh reply; before that, the
						// tap is ignored.
						if(cityDialog!=null){
							cityDialog.show();
						}
					}
				});
				// "all" shows the all-cities label; any other code is shown through
				// getCurrentCityName.
				aQuery.id(R.id.txtCity).text(curCode.equals("all") ? "全部"
						: new ResourceTaker(MyDiaryActivity.this).getCurrentCityName(curCode));
			} else if (position == 2) {
				// For kind 2, an empty list shows a hint row; otherwise the row shows the city
				// count.
				if (currentType == 2) {
					if (atePosts.size() == 0) {
						returnView = getLayoutInflater().inflate(
								R.layout.item_card_defult, null, false);
						aQuery = new AQuery(returnView);
						aQuery.id(R.id.text_hint).text(
								getString(R.string.diary_ate_no_record))
								.visibility(View.VISIBLE);
					} else {
						returnView = getLayoutInflater().inflate(
								R.layout.item_my_diary_city_counts, null,
								false);
						aQuery = new AQuery(returnView);
						// cities stays null until a reply carries city_code; until then the count
						// keeps the layout's text.
						if(cities!=null){
							aQuery.id(R.id.txtCityCount).text("" + cities.length);
						}
					}
				} else if (currentType == 1) {
					// Kind 1 always uses the hint layout and only hides the hint when there are
					// posts.
					returnView = getLayoutInflater().inflate(
							R.layout.item_card_defult, null, false);
					aQuery = new AQuery(returnView);
					if (desirePosts.size() == 0) {
						aQuery.id(R.id.text_hint).text("多收藏一些美食\n\n日记抒情，唇齿留香").visibility(View.VISIBLE);
					} else {
						aQuery.id(R.id.text_hint).visibility(View.GONE);
					}
				} else {
					// Any other kind shows a hint for an empty collection or the city count
					// otherwise.
					if (collection.size() == 0) {
						returnView = getLayoutInflater().inflate(
								R.layout.item_card_defult, null, false);
						aQuery = new AQuery(returnView);
						aQuery.id(R.id.text_hint).text(
								getString(R.string.diary_desire_no_record))
								.visibility(View.VISIBLE);
					} else {
						returnView = getLayoutInflater().inflate(
								R.layout.item_my_diary_city_counts, null,
								false);
						aQuery = new AQuery(returnView);
						aQuery.id(R.id.txtCityCount).text("" + cities.length);
					}
				}
			} else {
				// Kinds 1 and 2 render diary cards; any other kind renders restaurant rows from
				// collection.
				if (currentType < 3) {

					returnView = getLayoutInflater().inflate(
							R.layout.item_card_ate, null, false);
					DiaryPost post = (currentType == 2 ? atePosts
							.get(position-3) : desirePosts.get(position-3));

					aQuery = new AQuery(returnView);
				
					// The icon is chosen from restName and cityCode: a named restaurant gets the
					// shop icon, no restaurant outside "china" gets the other icon, and no
					// restaurant with "china" hides the field.
					if (post.restName != null && !post.restName.equals("")) {
						// 已签到图标
						Drawable drawable = getResources().getDrawable(
								R.drawable.shop_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						aQuery.id(R.id.txtRestName).getTextView()
								.setCompoundDrawables(drawable, null, null, null);
					} else if ((post.restName == null || post.restName.equals(""))
							&& !post.cityCode.equals("china")) {
						// 未签到图标
						Drawable drawable = getResources().getDrawable(
								R.drawable.rest_grale_icon);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						aQuery.id(R.id.txtRestName).getTextView()
								.setCompoundDrawables(drawable, null, null, null);
					}else if((post.restName == null || post.restName.equals(""))
							&& post.cityCode.equals("china")){
						aQuery.id(R.id.txtRestName).gone();
					}

				

					// The visible text is the city name with every "市" removed, then " · " and the
					// restaurant name, or the bare city name when there is no restaurant.
					if (post.restName != null && !post.restName.equals("")) {
						aQuery.id(R.id.txtRestName).visible();
						aQuery.id(R.id.txtRestName).text(new ResourceTaker(MyDiaryActivity.this).getCurrentCityName(post.cityCode).replace("市", "")
								+ " · " + post.restName);
					} else if(!post.cityCode.equals("") && !post.cityCode.equals("china")){
						aQuery.id(R.id.txtRestName).visible()
						.text(new ResourceTaker(MyDiaryActivity.this).getCurrentCityName(post.cityCode).replace("市", ""));
					}else{
						aQuery.id(R.id.txtRestName).gone();
					}
					// A final guard hides the field when there is no restaurant and the city code
					// is empty or "china". cityCode must be non-null, since equals is called on
					// it.
					if ((post.cityCode.equals("") || post.cityCode.equals("china"))
							&& (post.restName == null || post.restName.equals(""))) {
						aQuery.id(R.id.txtRestName).gone();
					}
					// The post travels as the view's tag and is read back at click time. Request
					// code 150 opens the detail screen.
					aQuery.id(R.id.layoutInfo).tag(post)
							.clicked(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									DiaryPost cardInfo = (DiaryPost) view
											.getTag();
									startActivityForResult(
											new Intent(
													MyDiaryActivity.this,
													PostDetailActivity.class)
													.putExtra(
															"source_user_id",
															userId)
													.putExtra(
															"source",
															currentType == 1 ? "my_desire"
																	: "ate")
													.putExtra("card_id",
															cardInfo.cardId)
													.putExtra("user_id",
															cardInfo.createId)
													.putExtra("kind",
															currentType)
													.putExtra("fromAte",
															(currentType == 2))
													.putExtra("fromWant",
															(currentType != 2))
													.putExtra("user_id", userId)
													.putExtra("post_at",
															cardInfo.time)
													.putExtra(
															"card_index",
															currentType == 2 ? atePosts
																	.indexOf(cardInfo)
																	: desirePosts
																			.indexOf(cardInfo)),
											150);
								}
							});
					// Square layout params give each dish image the size computed in init.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imageSize, imageSize);
					aQuery.id(R.id.imgDish).getImageView()
							.setLayoutParams(params);
					// Only the first image is shown, so every post needs at least one image.
					String url = post.images.get(0).url;

					aQuery.id(R.id.imgDish).image(url, true, true, 0, 0,
							defaultImage, AQuery.FADE_IN_NETWORK);
					// Relative time by thresholds: under 10 s it says just now, then seconds,
					// minutes and hours. For example, 125000 ms gives 125000 / 1000 / 60 = 2
					// minutes; a day or more shows the formatted date.
					long past = (new Date()).getTime() - post.time;
					if (past < 10000) {
						aQuery.id(R.id.txtTime).text(
								getString(R.string.circle_soon_ago));
					} else if (past < 60000) {
						long seconds = past / 1000;
						aQuery.id(R.id.txtTime).text(
								seconds
										+ getString(R.string.circle_seconds_ago));
					} else if (past < 3600000) {
						long minutes = past / 1000 / 60;
						aQuery.id(R.id.txtTime).text(
								minutes
										+ getString(R.string.circle_mintues_ago));
					} else if (past < 86400000) {
						long hours = past / 1000 / 60 / 60;
						aQuery.id(R.id.txtTime).text(
								hours + getString(R.string.circle_hours_ago));
					} else {
						DateFormat df = new SimpleDateFormat(
								getString(R.string.circle_date_format));
						aQuery.id(R.id.txtTime).text(
								df.format(new Date(post.time)));
					}
				} else {
					returnView = getLayoutInflater().inflate(
							R.layout.item_resturant_diary, null, false);
					// Restaurant rows read from the static collection at position minus 3.
					final Restaurant restaurant = collection.get(position-3);
					aQuery = new AQuery(returnView);
					String url = restaurant.url;

					// URLs containing both "http" and that host name get "!300" appended; url must
					// be non-null for these checks.
					if (url.contains("http") && url.contains("upaiyun"))
						url += "!300";

					// An empty URL shows the placeholder directly; otherwise the placeholder shows
					// only until the network image fades in.
					if (url.equals(""))
						aQuery.id(R.id.imgPhoto).image(defaultRestImage);
					else
						aQuery.id(R.id.imgPhoto).image(url, true, true, 0, 0,
								defaultRestImage, AQuery.FADE_IN_NETWORK);
					aQuery.id(R.id.txtName).text(restaurant.name);
					aQuery.id(R.id.txtOpenTime).text(restaurant.businessHours);

					// These two price strings mean no price, so the price layout is hidden.
					if (restaurant.priceRange.equals("0 - 0")
							|| restaurant.priceRange.equals(" - "))
						aQuery.id(R.id.layout_price).visibility(View.GONE);
					else {
						aQuery.id(R.id.layout_price).visibility(View.VISIBLE);
						aQuery.id(R.id.txtPrice).text(restaurant.priceRange);
					}
					// Straight-line distance in meters from MY_LOCATION, which must be set here.
					double distance = AMapUtils.calculateLineDistance(
							new LatLng(ResourceTaker.MY_LOCATION.lat,
									ResourceTaker.MY_LOCATION.lon),
							new LatLng(restaurant.lat, restaurant.lng));
					// 850 m shows "850m". 12400 m gives 12.4 km, which is over 10 and rounds to
					// "12 km". 3456 m formats with "#.0" to "3.5 km", and exactly 10000 m gives
					// "10.0 km".
					if (distance < 1000d)
						aQuery.id(R.id.txtDistance).text((int) (distance) + "m");
					else if (distance / 1000 > 10) {
						aQuery.id(R.id.txtDistance).text(
								Math.round(distance / 1000)
										+ " "
										+ getString(R.string.circle_distance_km));
					} else {
						DecimalFormat df = new DecimalFormat("#.0");
						aQuery.id(R.id.txtDistance).text(
								df.format(distance / 1000)
										+ " "
										+ getString(R.string.circle_distance_km));
					}

					// Every tag badge gets the same white fill, a stroke of width 0 and a corner
					// radius of 25.
					String fillColor = "", strokeColor = "";
					int strokeWidth = 0, roundRadius = 25;

					strokeColor = "#FFFFFF";
					fillColor = "#FFFFFF";

					// With no tags the whole tag layout is hidden; the second and third badges
					// appear only when that many tags exist.
					if (restaurant.tags.size() > 0) {
						GradientDrawable gd = new GradientDrawable();
						gd.setColor(Color.parseColor(fillColor));
						gd.setCornerRadius(roundRadius);
						gd.setStroke(strokeWidth, Color.parseColor(strokeColor));
						aQuery.id(R.id.txtTag1).text(restaurant.tags.get(0).desc)
								.getTextView().setBackgroundDrawable(gd);
					} else {
						aQuery.id(R.id.layoutTags).gone();
					}
					if (restaurant.tags.size() > 1) {
						aQuery.id(R.id.txtTag2).visible();
						strokeColor = "#FFFFFF";
						fillColor = "#FFFFFF";

						GradientDrawable gd = new GradientDrawable();
						gd.setColor(Color.parseColor(fillColor));
						gd.setCornerRadius(roundRadius);
						gd.setStroke(strokeWidth, Color.parseColor(strokeColor));
						aQuery.id(R.id.txtTag2).text(restaurant.tags.get(1).desc)
								.getTextView().setBackgroundDrawable(gd);
					} else {
						aQuery.id(R.id.txtTag2).gone();
					}
					if (restaurant.tags.size() > 2) {
						aQuery.id(R.id.txtTag3).visible();
						strokeColor = "#FFFFFF";
						fillColor = "#FFFFFF";

						GradientDrawable gd = new GradientDrawable();
						gd.setColor(Color.parseColor(fillColor));
						gd.setCornerRadius(roundRadius);
						gd.setStroke(strokeWidth, Color.parseColor(strokeColor));
						aQuery.id(R.id.txtTag3).text(restaurant.tags.get(2).desc)
								.getTextView().setBackgroundDrawable(gd);
					} else {
						aQuery.id(R.id.txtTag3).gone();
					}

					// The restaurant travels as the view's tag. Request code 180 opens its screen
					// with its collection index and POI id.
					aQuery.id(R.id.layoutInfo).tag(restaurant)
							.clicked(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Restaurant restaurantInfo = (Restaurant) view
											.getTag();
									startActivityForResult(
											new Intent(MyDiaryActivity.this,
													RestaurantActivity.class)
													.putExtra("restau_index",
															collection
																	.indexOf(restaurantInfo))
													.putExtra("userid", userId)
													.putExtra("poi",
															restaurantInfo.poiId),
											180);
								}
							});

				}
			}

			return returnView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the header poster's auto-scroll if a poster was built; onPause stops it.
		if(autoScrollView!=null) autoScrollView.resumeScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(autoScrollView!=null) autoScrollView.stopScroll();
	}

	public void onResultFromPostDetial(int cardindex, final Post returnpost) {

	}

	/**
	 * restauindex only gates the removal. Entries are matched by name, and a redraw follows each
	 * match.
	 */
	public void onResultFromRestaurantDetial(int restauindex,
			final Restaurant returnrestaurant) {
		if (restauindex != -1) {
			for (int b = 0; b < collection.size(); b++)
				if (collection.get(b).name.equals(returnrestaurant.name)) {
					collection.remove(b);
					adapter.notifyDataSetChanged();
				}
		}
	}

	/**
	 * Requests the next page for the given kind, with last_receive_item_id set to maxAteId for
	 * kind 2 and to maxDesireId otherwise. The current city and order are kept and purpose is
	 * load_more.
	 */
	private void loadMore(int currentType) {
		int currentPage = 1;
		switch (currentType) {
		case 1:
			currentPage = desirePage;
			break;
		case 2:
			currentPage = atePage;
			break;
		case 3:
			currentPage = collectionPage;
			break;
		}
		String url = ResourceTaker
				.getGetCardsV6URL() + "?auth_token="
				+ ResourceTaker.userInfo.authToken + "&kind="
				+ currentType + "&page=" + currentPage
				+ "&last_receive_item_id="
				+ (currentType == 2 ? maxAteId : maxDesireId)
				+ "&user_id=" + ResourceTaker.userInfo.userId+ "&purpose=load_more"+(curCode.equals("all") ? "" : "&city_code="+curCode)+(byDistance ? "&sort_type=distance&lat="+ResourceTaker.MY_LOCATION.lat+"&lon="+ResourceTaker.MY_LOCATION.lon : "");
		// The captured kind updates the page counter and flags; the list to extend is chosen from
		// the static currentType when the reply arrives.
		final int type = currentType;
		cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					if (MyDiaryActivity.currentType == 2) {
						List<DiaryPost> newPosts = new ResourceTaker(
								MyDiaryActivity.this).getDiaryInJSON(object);
						// Load-more appends to the existing list instead of replacing it.
						atePosts.addAll(newPosts);
					} else {
						List<DiaryPost> newPosts = new ResourceTaker(
								MyDiaryActivity.this).getDiaryInJSON(object);
						desirePosts.addAll(newPosts);
					}
					// Redraws before the page check, so new rows show even if the page fields are
					// missing.
					adapter.notifyDataSetChanged();
					try {
						JSONArray array = object.getJSONArray("cards");
						if (array.length() + object.getInt("skip_item_count") < object
								.getInt("page_size")) {
							if (type == 2)
								ateMore = false;
							else
								desireMore = false;
							(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(false);
						} else {
							if (type == 2)
								atePage++;
							else
								desirePage++;
							(((XListView) cQuery.id(R.id.diary_list).getView())).setPullLoadEnable(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						new CustomPopupNoButton(MyDiaryActivity.this)
								.setContent(R.string.circle_loadmore_error)
								.setIcon(R.drawable.warning).show(1500);
					}

				} else {
					new CustomPopupNoButton(MyDiaryActivity.this).setContent(
							R.string.circle_loadmore_error).setIcon(
							R.drawable.warning).show(1500);
				}
				((XListView) cQuery.id(R.id.diary_list).getView())
				.stopLoadMore();

			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK with request 121 replaces backgrounds without a redraw, so the header picks
		// them up on its next rebuild. Any other request removes the card at the returned index.
		if (resultCode == RESULT_OK) {
			if (requestCode == 121) {
				backgrounds = (ArrayList<Backgrounds>) data
						.getSerializableExtra("backgrounds");

			} else {
				// deleteCard needs an index within the current list, so card_index must be present
				// and valid.
				int cardIndex = data.getIntExtra("card_index", -1);
				deleteCard(cardIndex);
			}
		} else if (resultCode == 150) {
			Log.i(getLocalClassName(), "on DiscoverFragment Result " + 150);
			Post returnpost = (Post) data.getSerializableExtra("post");
			int cardIndex = data.getIntExtra("card_index", -1);

			if (cardIndex != -1)
				onResultFromPostDetial(cardIndex, returnpost);
		} else if (resultCode == 180) {
			Log.i(getLocalClassName(), "on RestaurantActivity Result " + 180);
			Restaurant returnrestaurant = (Restaurant) data
					.getSerializableExtra("restaurant");
			int restaurantIndex = data.getIntExtra("restau_index", -1);
			// The restaurant result is applied only when it has an index and its userid extra
			// matches the signed-in user.
			if (restaurantIndex != -1
					&& ResourceTaker.userInfo != null
					&& data.getIntExtra("userid", -1) == ResourceTaker.userInfo.userId)
				onResultFromRestaurantDetial(restaurantIndex, returnrestaurant);
		}
	}

	/**
	 * Removes by index from the list of the current kind, which must be the list the index came
	 * from; an out-of-range index throws IndexOutOfBoundsException.
	 */
	public void deleteCard(int cardIndex) {
		if (currentType == 2)
			atePosts.remove(cardIndex);
		else
			desirePosts.remove(cardIndex);
		adapter.notifyDataSetChanged();
	}
}
