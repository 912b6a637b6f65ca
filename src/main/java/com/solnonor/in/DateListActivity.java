/*
 * Shows a pull-to-refresh, paged list of dates for one city, filtered to all, female or male
 * publishers, with current dates first and finished ones after them. refreshDate drives the
 * screen: it shows entries cached by ResourceTaker at once, then requests page one for the city in
 * ResourceTaker.searchcode or MY_LOCATION, or starts a one-shot location request whose callback
 * calls refreshDate again. Scrolling to the bottom pages in more current dates while hasMore
 * holds; after that, a button on the last row calls getOldDate, and scrolling then pages finished
 * dates once canloadOld is set. DateAdapter reads the shared dates and olddates lists, and changes
 * to them are published with notifyDataSetChanged. The filter menu under the title comes either
 * from an order stored in shared preferences or from three built-in buttons.
 */
package com.solnonor.in;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.pelrinor.util.CustomPopupDialog;
import com.pelrinor.util.CustomPopupNoButton;
import com.pelrinor.util._AbstractActivity;
import com.solnonor.in.db.DateInfo;
import com.solnonor.in.db.Location;
import com.solnonor.in.taker.ResourceTaker;
import com.solnonor.in.tools.Utils;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DateListActivity extends _AbstractActivity {
	private DateAdapter dateAdapter;
	/**
	 * Static, so the manager is shared by every instance of this screen; refreshLocation only
	 * starts a request while it is null, and the listener and the timeout both null it after
	 * tearing it down.
	 */
	public static LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	private int screenWidth;
	/**
	 * currentType is one of date_all_list, date_male_list or date_female_list; it picks the cached
	 * list, adds gender=1 for male and gender=0 for female to each request, and sets the title
	 * text. cityname is the short city label drawn on the first row.
	 */
	private String currentType = "date_all_list", cityname = "";
	/**
	 * Page counters for current and finished dates; refreshDate and getOldDate reset them to 1,
	 * and each load-more request raises one by one before it is sent.
	 */
	private int currentPage = 1, currentOldPage = 1;
	private Bitmap defaultfamanAvatar, defaultmanAvatar;
	/**
	 * alldates holds what ResourceTaker returns for currentType; splitDates divides it by
	 * isOldDate into dates (shown first) and olddates (shown after them).
	 */
	private List<DateInfo> alldates = new ArrayList<>(), dates = new ArrayList<>(),
			olddates = new ArrayList<>();
	/**
	 * Highest dateId seen in each list, sent as last_appointment_id on load-more requests; they
	 * only grow and are never reset here.
	 */
	private int maxDateId = 0, maxOldDateId = 0;
	/**
	 * hasMore and hasOldMore say whether another page may exist; canloadOld lets scrolling page
	 * finished dates only after getOldDate found a full first page; isLoadingMore blocks a second
	 * load-more until the pending callback clears it.
	 */
	private boolean hasMore = true, hasOldMore = true,canloadOld=false, isLoadingMore = false;
	public SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datelist);
		init();
	}

	/**
	 * Rebuilds both display lists from alldates in their original order; entries with isOldDate go
	 * to olddates, all others to dates.
	 */
	private void splitDates() {
		dates.clear();
		olddates.clear();
		for (int i = 0; i < alldates.size(); i++) {
			DateInfo date = alldates.get(i);
			if (date.isOldDate) {
				olddates.add(date);
			} else {
				dates.add(date);
			}
		}
	}

	/**
	 * Wires the header buttons, the filter menu and the publish GIF, then hands over to initDate,
	 * which starts the first load.
	 */
	private void init() {
		// Screen width in pixels, used to scale each menu button's height from a 720-pixel-wide
		// layout.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth(); 
		
		// The default avatars are fetched only if not yet set and serve as placeholders while a
		// row's avatar downloads.
		if(defaultmanAvatar == null)
			defaultmanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_man);
		if(defaultfamanAvatar == null)
			defaultfamanAvatar = cQuery.getCachedImage(R.drawable.default_avatar_faman);
		
		cQuery.id(R.id.back_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengLog("appointment_back");
				finish();
			}
		});
		
		//我的约爷
		cQuery.id(R.id.minedate_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLogin())
				{
					startActivity(new Intent(DateListActivity.this, MyDateListActivity.class));
					UmengLog("appointment_mine");
				}
			}
		});
		
		//发布约会
		cQuery.id(R.id.btnCreateDate).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(checkLogin())
				{
					startActivity(new Intent(DateListActivity.this, PublishDateActivity.class));					
					UmengLog("appointment_publish");	
				}
			}
		});
				
		cQuery.id(R.id.top_title).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(cQuery.id(R.id.layoutSwitchType).getVisibility() == View.VISIBLE) {
					cQuery.id(R.id.layoutSwitchType).gone();
					cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
				}
				else {
					cQuery.id(R.id.layoutSwitchType).visible();
					cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_chang_up, 0);
			     }
			}
		});
		
		// The city label prefers the searched city over the located one; with neither it shows a
		// no-location text, and a located code of "china" leaves it empty.
		String btncityname = "";

		if (ResourceTaker.MY_LOCATION == null
				&& ResourceTaker.searchcode.equals("")) {
			btncityname = "无定位";
		} else if (!ResourceTaker.searchcode.equals("")) {
			btncityname = new ResourceTaker(this).getCurrentCityName(
					ResourceTaker.searchcode).replace("市", "");
		} else if (ResourceTaker.MY_LOCATION != null
				&& !ResourceTaker.MY_LOCATION.cityCode.equals("china")) {
			btncityname = new ResourceTaker(this).getCurrentCityName(
					ResourceTaker.MY_LOCATION.cityCode).replace("市", "");
		}
		// Long names are cut to four characters after every occurrence of the city suffix is
		// removed, so the label fits the first row.
		if(btncityname.length()>4)
		{
			btncityname = btncityname.substring(0,4);
		}
		cityname = btncityname;
		
		((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView()).removeAllViews();

		// The menu is cleared before being rebuilt, so running init again does not duplicate
		// buttons.
		sharedPreferences = getSharedPreferences("DishCamera", MODE_PRIVATE);
		// The stored order is a comma-separated list of "category|label" entries; with no stored
		// value the three built-in buttons are used.
		String listStr = sharedPreferences.getString("date_list_order", null);

		// Built-in menu: All, female and male buttons, each separated by a thin grey line; a click
		// hides the menu, turns the title arrow down, starts the spinner, switches currentType,
		// highlights its own button and refreshes.
		if (listStr == null) {
			
			final View vAll = new View(this);
			vAll.setBackgroundColor(Color.parseColor("#C4C4C4"));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.setMargins(10, 0, 10, 0);
			vAll.setLayoutParams(params);
			
			final Button buttonAll = new Button(this);
			final Button buttonOnlyFemale = new Button(this);
			final Button buttonOnlyMale = new Button(this);
			
			buttonAll.setTextSize(18);
			buttonAll.setTextColor(Color.parseColor("#626262"));
			buttonAll.setBackgroundResource(0);
			// Multiplying before dividing keeps integer precision: on a 1080-pixel screen the
			// height is 1080*90/720 = 135 pixels, whereas 90/720 alone would be 0.
			android.widget.LinearLayout.LayoutParams buttonParams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth*90/720);  
			buttonAll.setLayoutParams(buttonParams);
			buttonAll.setText("全部    ");
			buttonAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cQuery.id(R.id.layoutSwitchType).gone();
					cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
					((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);
					currentType = "date_all_list";
					cQuery.id(R.id.top_title).text("全部");
					buttonAll.setTextColor(Color.parseColor("#ea5e48"));
					buttonOnlyFemale.setTextColor(Color.parseColor("#626262"));
					buttonOnlyMale.setTextColor(Color.parseColor("#626262"));
					refreshDate();
					UmengLog("appointment_filter_all");
				}
			});
			((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
					.addView(buttonAll);
			((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
					.addView(vAll);
			buttonOnlyFemale.setTextSize(18);
			buttonOnlyFemale.setTextColor(Color.parseColor("#626262"));
			buttonOnlyFemale.setBackgroundResource(0);
			buttonParams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth*90/720);  
			buttonOnlyFemale.setLayoutParams(buttonParams);
			buttonOnlyFemale.setText("只看女    ");
			buttonOnlyFemale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cQuery.id(R.id.layoutSwitchType).gone();
					cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
					((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);
					currentType = "date_female_list";
					cQuery.id(R.id.top_title).text("只看女");
					buttonAll.setTextColor(Color.parseColor("#626262"));
					buttonOnlyFemale.setTextColor(Color.parseColor("#ea5e48"));
					buttonOnlyMale.setTextColor(Color.parseColor("#626262"));
					refreshDate();
					UmengLog("appointment_filter_female");
				}
			});
			
			final View vOnlyFemale = new View(this);
			vOnlyFemale.setBackgroundColor(Color.parseColor("#C4C4C4"));
			vOnlyFemale.setLayoutParams(params);
			((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
					.addView(buttonOnlyFemale);
			((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
					.addView(vOnlyFemale);
			buttonOnlyMale.setTextSize(18);
			buttonOnlyMale.setTextColor(Color.parseColor("#626262"));
			buttonOnlyMale.setBackgroundResource(0);
			buttonParams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth*90/720);  
			buttonOnlyMale.setLayoutParams(buttonParams);
			buttonOnlyMale.setText("只看男    ");
			buttonOnlyMale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cQuery.id(R.id.layoutSwitchType).gone();
					cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
					((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);
					currentType = "date_male_list";
					cQuery.id(R.id.top_title).text("只看男");
					buttonAll.setTextColor(Color.parseColor("#626262"));
					buttonOnlyFemale.setTextColor(Color.parseColor("#626262"));
					buttonOnlyMale.setTextColor(Color.parseColor("#ea5e48"));
					refreshDate();
					UmengLog("appointment_filter_male");
				}
			});
			
			// Highlights the button matching the filter that is active when the menu is built,
			// which is date_all_list on a fresh screen.
			if(currentType.equals("date_all_list"))
				buttonAll.setTextColor(Color.parseColor("#ea5e48"));
			if(currentType.equals("date_female_list"))
				buttonOnlyFemale.setTextColor(Color.parseColor("#ea5e48"));			
			if(currentType.equals("date_male_list"))
				buttonOnlyMale.setTextColor(Color.parseColor("#ea5e48"));
			
			final View vOnlyMale = new View(this);
			vOnlyMale.setBackgroundColor(Color.parseColor("#C4C4C4"));
			vOnlyMale.setLayoutParams(params);
			((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
					.addView(buttonOnlyMale);
			
		} else {
			// Stored menu: one button per entry, with a divider after every entry except the last.
			String[] lists = listStr.split(",");
			for (int i = 0; i < lists.length; i++) {
				String list = lists[i];
				// split takes a regular expression, so the pipe is escaped; each entry must
				// contain it or reading parts[1] throws.
				String[] parts = list.split("\\|");
				final String category = parts[0];
				final String name = parts[1];
				Button button = new Button(this);
				button.setTextSize(18);
				button.setTextColor(Color.parseColor("#626262"));
				button.setBackgroundResource(0);
				android.widget.LinearLayout.LayoutParams buttonParams=new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenWidth*90/720);  
				button.setLayoutParams(buttonParams);
				button.setText(name + "    ");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						cQuery.id(R.id.layoutSwitchType).gone();
						cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
						((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);
						if (category.equals("all")) {
							UmengLog("yeye_recommend");
							currentType = "date_all_list";
						} else if (category.equals("onlymale")) {
							UmengLog("yeye_latest");
							currentType = "date_male_list";
						} else if (category.equals("onlyfemale")) {
							UmengLog("yeye_intra_city");
							currentType = "date_female_list";
						}
						cQuery.id(R.id.top_title).text(name);
						refreshDate();
					}
				});
				((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView())
						.addView(button);
				// Categories other than all, onlymale and onlyfemale leave currentType unchanged
				// but still set the title and refresh.
				if(i != lists.length - 1)
				{
					View vLatest = new View(this);
					vLatest.setBackgroundColor(Color.parseColor("#C4C4C4"));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					params.setMargins(10, 0, 10, 0);
					vLatest.setLayoutParams(params);
					((LinearLayout) cQuery.id(R.id.layoutSwitchType).getView()).addView(vLatest);
				}
			}
		}
		
		// The publish button plays its GIF once; when the animation ends it switches to the static
		// image. If the GIF cannot be read, the button keeps the image from its layout.
		GifImageView giv = (GifImageView) cQuery.id(R.id.btnCreateDate).getView();
		
		GifDrawable gifFromResource;
		try {
			gifFromResource = new GifDrawable(getResources(), R.drawable.publish_date);
			// The listener captures giv, so the swap to the static image happens on that same
			// view.
			gifFromResource.addAnimationListener(new AnimationListener () {
				@Override
				public void onAnimationCompleted() {
					Log.i(getClass().getName(), "animation completed");
					giv.setImageResource(R.drawable.publish_date_static);
				}
			});
			giv.setImageDrawable(gifFromResource);
		} catch (IOException e) {
			e.printStackTrace();
		} 

		// initDate needs the menu and views set up above, since its deferred refresh reads
		// currentType.
		initDate();
	}

	/**
	 * Creates the adapter, the pull-to-refresh and load-more handlers and the reverse geocoder,
	 * then runs the first refreshDate 300 ms later.
	 */
	private void initDate() {
		dateAdapter = new DateAdapter();
		
		((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setColorSchemeColors(Color.parseColor("#ea5b44"));
		((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);
		((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshDate();
			}
		});
		
        // Paging runs in two phases: current dates while hasMore is true, then finished dates
        // while hasOldMore and canloadOld are both true.
        cQuery.id(R.id.lvDate).scrolled(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Load-more fires when the last row shows. The placeholder row of an empty list, as
				// before the first page, has no end to reach. isLoadingMore stops a second request
				// until the callback clears it.
				if(dates.size() + olddates.size() > 0 && firstVisibleItem + visibleItemCount == totalItemCount &&  isLoadingMore == false) {
					// Current-dates phase: the next page is appended to dates, so the finished
					// section, if any, stays below it.
					if (hasMore) {
						isLoadingMore = true;
						// The page number is raised before the request; a failed request does not
						// lower it again.
						currentPage++;
						
						if(maxDateId == 0) {
							for(DateInfo date : dates) {
								if(date != null) {
									if(date.dateId != 0) {
										if(currentType.equals("discover_recommend")) {
											if(date.dateId > maxDateId) {
												maxDateId = date.dateId;
											}
										}
									}
								}
							}
						}
						// Same query as refreshDate, but with purpose=load_more and the highest id
						// seen so far instead of 0.
						String url = "";
						if(currentType.equals("date_all_list"))
							url = ResourceTaker.getDatelist() + "?page="	+ currentPage 
									+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
									+ "&purpose=load_more&last_appointment_id=" + maxDateId;
						else if(currentType.equals("date_male_list"))
							url = ResourceTaker.getDatelist() + "?page="	+ currentPage 
							+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
							+ "&purpose=load_more&last_appointment_id=" + maxDateId
							+ "&gender=1";
						else if(currentType.equals("date_female_list"))
							url = ResourceTaker.getDatelist() + "?page="	+ currentPage 
							+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
							+ "&purpose=load_more&last_appointment_id=" + maxDateId
							+ "&gender=0";
						
						// A searched city code wins over the located one; with neither, no
						// city_code is sent.
						if (ResourceTaker.MY_LOCATION != null || !ResourceTaker.searchcode.equals("")) {
							if (!ResourceTaker.searchcode.equals("")) {
								url = url + "&city_code="
										+ ResourceTaker.searchcode;
							} else if (ResourceTaker.MY_LOCATION != null
									&& ResourceTaker.MY_LOCATION.cityCode != null) {
								url = url + "&city_code="
										+ ResourceTaker.MY_LOCATION.cityCode;
							}
						}
						// The callback runs after the response arrives; only result_code 1 changes
						// the list, while a null body or a parse error shows the shared error
						// popup.
						cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (object != null) {
									try {
										// getDateInJSON turns the response into DateInfo objects
										// without touching the cache that refreshDate writes.
										if (object.getInt("result_code") == 1) {
											List<DateInfo> newDates = new ResourceTaker(DateListActivity.this).getDateInJSON(object);
								
											dates.addAll(newDates);
											for(DateInfo date : newDates) {
												if(date.dateId > maxDateId) {
													maxDateId = date.dateId;
												}
											}
											
											// A page counts as full at 15 items including
											// skip_item_count: 10 dates plus 3 skipped is 13,
											// below 15, so paging of current dates stops.
											if (newDates.size()+object.getInt("skip_item_count") < 15) {
												hasMore = false;
											}
											dateAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
										new CustomPopupNoButton(DateListActivity.this)
										.setContent(getString(R.string.circle_refresh_error))
										.setIcon(R.drawable.warning).show(1500);
									}
								} else {
									new CustomPopupNoButton(DateListActivity.this)
									.setContent(getString(R.string.circle_refresh_error))
									.setIcon(R.drawable.warning).show(1500);
								}
								// Cleared on every outcome, so the next scroll to the end can
								// request again.
								isLoadingMore = false;
							}
						});
					}
					else if(hasOldMore && canloadOld) {
						// Finished-dates phase, mirroring the branch above with
						// getfinishedDatelist, currentOldPage, maxOldDateId and olddates.
						isLoadingMore = true;
						currentOldPage++;
						
						if(maxOldDateId == 0) {
							for(DateInfo date : olddates) {
								if(date != null) {
									if(date.dateId != 0) {
										if(currentType.equals("discover_recommend")) {
											if(date.dateId > maxOldDateId) {
												maxOldDateId = date.dateId;
											}
										}
									}
								}
							}
						}
						// Built like the current-dates query, with purpose=load_more and the
						// highest finished id seen so far.
						String url = "";
						if(currentType.equals("date_all_list"))
							url = ResourceTaker.getfinishedDatelist() + "?page="	+ currentOldPage 
									+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
									+ "&purpose=load_more&last_appointment_id=" + maxOldDateId;
						else if(currentType.equals("date_male_list"))
							url = ResourceTaker.getfinishedDatelist() + "?page="	+ currentOldPage 
							+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
							+ "&purpose=load_more&last_appointment_id=" + maxOldDateId
							+ "&gender=1";
						else if(currentType.equals("date_female_list"))
							url = ResourceTaker.getfinishedDatelist() + "?page="	+ currentOldPage 
							+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
							+ "&purpose=load_more&last_appointment_id=" + maxOldDateId
							+ "&gender=0";
						
						if (ResourceTaker.MY_LOCATION != null || !ResourceTaker.searchcode.equals("")) {
							if (!ResourceTaker.searchcode.equals("")) {
								url = url + "&city_code="
										+ ResourceTaker.searchcode;
							} else if (ResourceTaker.MY_LOCATION != null
									&& ResourceTaker.MY_LOCATION.cityCode != null) {
								url = url + "&city_code="
										+ ResourceTaker.MY_LOCATION.cityCode;
							}
						}
						// Parses with getOldDateInJSON and appends to olddates; as above, a null
						// body or a parse error only shows the error popup.
						cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url, JSONObject object,
									AjaxStatus status) {
								if (object != null) {
									try {
										if (object.getInt("result_code") == 1) {
											List<DateInfo> newDates = new ResourceTaker(DateListActivity.this).getOldDateInJSON(object);
								
											olddates.addAll(newDates);
											for(DateInfo date : newDates) {
												if(date.dateId > maxOldDateId) {
													maxOldDateId = date.dateId;
												}
											}
											
											// Same 15-item rule as the current-dates branch,
											// applied to hasOldMore.
											if (newDates.size()+object.getInt("skip_item_count") < 15) {
												hasOldMore = false;
											}
											dateAdapter.notifyDataSetChanged();
										}
									} catch (Exception e) {
										e.printStackTrace();
										new CustomPopupNoButton(DateListActivity.this)
										.setContent(getString(R.string.circle_refresh_error))
										.setIcon(R.drawable.warning).show(1500);
									}
								} else {
									new CustomPopupNoButton(DateListActivity.this)
									.setContent(getString(R.string.circle_refresh_error))
									.setIcon(R.drawable.warning).show(1500);
								}
								// Cleared here too, so failures do not leave scrolling locked.
								isLoadingMore = false;
							}
						});
					}
				}
			}
		});
	
		// The adapter is wrapped so rows slide in from the bottom, starting after a 300 ms delay;
		// the wrapper is what the list actually uses.
		SwingBottomInAnimationAdapter  swingBottomInAnimationAdapter  =  new  SwingBottomInAnimationAdapter(dateAdapter);  
		swingBottomInAnimationAdapter.setInitialDelayMillis(300);  
		swingBottomInAnimationAdapter.setAbsListView((ListView) cQuery.id(R.id.lvDate).getView()); 		
		cQuery.id(R.id.lvDate).adapter(swingBottomInAnimationAdapter);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(geoListener);
		
		// The first refresh is posted 300 ms after setup instead of running at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshDate();
			}
		}, 300);
	}

	/**
	 * Maps list positions onto the current section, then the finished section, with extras on the
	 * first row and at the section boundary.
	 */
	class DateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With both lists empty one placeholder row is still reported, so the city bar on row
			// 0 stays visible; otherwise the count is the sum of both lists.
			return dates.size() == 0 && olddates.size() == 0 ? 1 : dates
						.size() + olddates.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are never looked up through getItem; each row's DateInfo is attached as the tag
			// of its clickable layout instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Fills one row: the city bar on row 0, the finished-section header or show-finished
		 * button where needed, then avatar, gender, level icon, title, restaurant, time, pay type,
		 * limit and applicant count.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			DateViewHolder viewHolder = null;
			// New rows are inflated once and their child views cached in a DateViewHolder kept as
			// the view's tag; recycled rows reuse that holder.
			if (view == null) {
				view = getLayoutInflater()
						.inflate(R.layout.item_datelist, null, false);
				viewHolder = new DateViewHolder();
				viewHolder.txtDatetitle = (TextView) view
						.findViewById(R.id.txtTitle);
				viewHolder.txtPaytype = (TextView) view
						.findViewById(R.id.txtPaytype);
				viewHolder.txtRestaurantname = (TextView) view
						.findViewById(R.id.txtRestname);
				viewHolder.oldDateButton = (Button) view
						.findViewById(R.id.btnOldDate);
				viewHolder.txtTime = (TextView) view.findViewById(R.id.txtTime);
				viewHolder.txtLimit = (TextView) view
						.findViewById(R.id.txtLimit);
				viewHolder.txtApply = (TextView) view
						.findViewById(R.id.txtApply);
				viewHolder.txtNickname = (TextView) view
						.findViewById(R.id.txtNickname);
				viewHolder.txtStatus = (TextView) view
						.findViewById(R.id.txtStatus);
				viewHolder.imageAvatar = (ImageView) view
						.findViewById(R.id.imgAvatar);
				viewHolder.imageGender = (ImageView) view
						.findViewById(R.id.imgGender);
				viewHolder.layoutDate = (LinearLayout) view
						.findViewById(R.id.layout_DateItem);
				viewHolder.layoutTitle = (LinearLayout) view
						.findViewById(R.id.layout_oldDate_title);
				
				viewHolder.layoutLocation = (RelativeLayout) view
						.findViewById(R.id.layout_location);
				viewHolder.txtCityname = (TextView) view
						.findViewById(R.id.txtcity);
				view.setTag(viewHolder);

			} else {
				viewHolder = (DateViewHolder) view.getTag();
			}

			// aQuery is rebound to this row on every call, and the same field is also used by
			// onGeocodeSearched.
			aQuery = new AQuery(view);

			final DateInfo date;
			boolean showButton = false, showTitle = false;
			
			// Only row 0 carries the city bar; tapping it opens the city chooser with request code
			// 118, passing the located city code or a locating placeholder when there is no usable
			// location.
			if (position == 0) {
				aQuery.id(viewHolder.txtCityname).text("当前城市 : "+cityname);
				aQuery.id(viewHolder.layoutLocation).visible().clicked(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(DateListActivity.this, "search_city_choice");
						if (ResourceTaker.MY_LOCATION != null && !ResourceTaker.MY_LOCATION.cityCode.equals("china")) {
							startActivityForResult(new Intent(DateListActivity.this,
									CityChoiceActivity.class).putExtra(
									"city_code",
									ResourceTaker.MY_LOCATION.cityCode).putExtra("ChangeType", "Search"), 118);
						}else{
							startActivityForResult(new Intent(DateListActivity.this,
									CityChoiceActivity.class).putExtra(
									"city_code",
									"定位中").putExtra("ChangeType", "Search"), 118);
						}
					}
				});
			} else {
				aQuery.id(viewHolder.layoutLocation).gone();
			}

			// Placeholder row for two empty lists: the date layout and section header are hidden,
			// so only the city bar shows.
			if (dates.size() == 0 && olddates.size() == 0) {
				if (dates.size() == 0 && olddates.size() == 0) {
					aQuery.id(viewHolder.layoutTitle).gone();
					aQuery.id(viewHolder.layoutDate).gone();
				} 
			} else {
				// With both sections, for example 3 current and 2 finished dates, rows 0 to 2 are
				// current, row 3 is finished item 0 with the header, and row 4 is finished item
				// 4-3 = 1.
				if (dates.size() > 0 && olddates.size() > 0) {
					if (position <= dates.size() - 1) {
						date = dates.get(position);
					} else if (position == dates.size()) {
						date = olddates.get(0);
						showTitle = true;
					} else {
						date = olddates
								.get(position - dates.size());
					}
				} else if (dates.size() > 0) {
					date = dates.get(position);
					// With only current dates, the last row offers the show-finished button once
					// paging has reached the end; the button calls getOldDate.
					if (position == dates.size() - 1 && hasMore == false) {
						showButton = true;
					}
				} else if (olddates.size() > 0) {
					// With only finished dates the header sits on row 0, above the first finished
					// entry.
					date = olddates.get(position);
					if (position == 0) {
						showTitle = true;
					}
				} else {
					date = null;
				}

				if (showButton) {
					aQuery.id(viewHolder.oldDateButton).visible()
							.clicked(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getOldDate();
								}
							});
				} else {
					aQuery.id(viewHolder.oldDateButton).gone();
				}

				if (showTitle) {
					aQuery.id(viewHolder.layoutTitle).visible();
				} else {
					aQuery.id(viewHolder.layoutTitle).gone();
				}

				// Round corners with radius 66, and a gender-matched default avatar shown until
				// the download finishes.
				ImageOptions options = new ImageOptions();
				options.round = 66;
				
				if(date.gender == 0)
					options.preset = defaultfamanAvatar;
				else 
					options.preset = defaultmanAvatar;
				
				// Size suffix for the avatar: an address ending in "/0" loses its final 0 and
				// gains 132, so "abc/0" becomes "abc/132"; any other address gets "!132" appended.
				String avatar = date.avatar;
				if(avatar.endsWith("/0"))
				{
					avatar = avatar.substring(0, avatar.length()-1) + "132";
				}else{
					avatar = avatar + "!132";
				}
				aQuery.id(viewHolder.imageAvatar).image(avatar, options)
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
							}
						});

				if (date.gender == 0) {
					aQuery.id(viewHolder.imageGender).getImageView()
							.setBackgroundResource(R.drawable.female);
					aQuery.id(viewHolder.imageGender).getImageView()
							.setVisibility(View.VISIBLE);
				} else {
					aQuery.id(viewHolder.imageGender).getImageView()
							.setBackgroundResource(R.drawable.male);
					aQuery.id(viewHolder.imageGender).getImageView()
							.setVisibility(View.VISIBLE);
				}
				// The row's DateInfo is attached as its tag so the click handler reads the entry
				// of the row it was last bound to; the detail screen opens with request code 120.
				aQuery.id(viewHolder.layoutDate).visible().tag(date)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DateInfo date = (DateInfo) v.getTag();
								startActivityForResult(new Intent(
										DateListActivity.this,
										DateDetailActivity.class).putExtra(
										"DateId", date.dateId), 120);
								UmengLog("appointment_detail");
							}
						});
				aQuery.id(viewHolder.txtNickname).text(date.nickname);
				// 按经验值在昵称后显示用户等级图标
				Drawable drawable_nromel1 = getResources().getDrawable(
						R.drawable.user_level1);
				Drawable drawable_nromel2 = getResources().getDrawable(
						R.drawable.user_level2);
				Drawable drawable_nromel3 = getResources().getDrawable(
						R.drawable.user_level3);
				Drawable drawable_nromel4 = getResources().getDrawable(
						R.drawable.user_level4);
				Drawable drawable_nromel5 = getResources().getDrawable(
						R.drawable.user_level5);
				Drawable drawable_nromel6 = getResources().getDrawable(
						R.drawable.user_level6);
				Drawable drawable_nromel7 = getResources().getDrawable(
						R.drawable.user_level7);
				Drawable drawable_nromel8 = getResources().getDrawable(
						R.drawable.user_level8);
				Drawable drawable_nromel9 = getResources().getDrawable(
						R.drawable.user_level9);
				// setCompoundDrawables draws a drawable within its own bounds, so each icon gets
				// bounds equal to its minimum size; without them it would not show.
				drawable_nromel1.setBounds(0, 0,
						drawable_nromel1.getMinimumWidth(),
						drawable_nromel1.getMinimumHeight());
				drawable_nromel2.setBounds(0, 0,
						drawable_nromel2.getMinimumWidth(),
						drawable_nromel2.getMinimumHeight());
				drawable_nromel3.setBounds(0, 0,
						drawable_nromel3.getMinimumWidth(),
						drawable_nromel3.getMinimumHeight());
				drawable_nromel4.setBounds(0, 0,
						drawable_nromel4.getMinimumWidth(),
						drawable_nromel4.getMinimumHeight());
				drawable_nromel5.setBounds(0, 0,
						drawable_nromel5.getMinimumWidth(),
						drawable_nromel5.getMinimumHeight());
				drawable_nromel6.setBounds(0, 0,
						drawable_nromel6.getMinimumWidth(),
						drawable_nromel6.getMinimumHeight());
				drawable_nromel7.setBounds(0, 0,
						drawable_nromel7.getMinimumWidth(),
						drawable_nromel7.getMinimumHeight());
				drawable_nromel8.setBounds(0, 0,
						drawable_nromel8.getMinimumWidth(),
						drawable_nromel8.getMinimumHeight());
				drawable_nromel9.setBounds(0, 0,
						drawable_nromel9.getMinimumWidth(),
						drawable_nromel9.getMinimumHeight());
				// checkUserLevel turns userExp into a level; levels 1 to 9 pick the matching icon
				// beside the nickname, and any other level sets no icon here.
				switch (checkUserLevel(date.userExp)) {
				case 1:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel1,
									null);
					break;
				case 2:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel2,
									null);
					break;
				case 3:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel3,
									null);
					break;
				case 4:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel4,
									null);
					break;
				case 5:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel5,
									null);
					break;
				case 6:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel6,
									null);
					break;
				case 7:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel7,
									null);
					break;
				case 8:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel8,
									null);
					break;
				case 9:
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromel9,
									null);
					break;
				default:
					break;
				}
				// For this one publisher id the user_level_admin icon replaces whatever level icon
				// was set above.
				if (date.publisherId == 100009) {
					Drawable drawable_nromeAd = getResources().getDrawable(
							R.drawable.user_level_admin);
					drawable_nromeAd.setBounds(0, 0,
							drawable_nromeAd.getMinimumWidth(),
							drawable_nromeAd.getMinimumHeight());
					aQuery.id(viewHolder.txtNickname)
							.getTextView()
							.setCompoundDrawables(null, null, drawable_nromeAd,
									null);
				}
				aQuery.id(viewHolder.txtDatetitle).text(date.title);
				aQuery.id(viewHolder.txtRestaurantname).text(
						"餐厅：" + date.restName);
				// The line reads: label, month-day, the text getDatePlus returns for now against
				// publishTime, then hour:minute; the time format carries its own leading space.
				DateFormat dayFormat = new SimpleDateFormat("MM-dd");
				DateFormat timeFormat = new SimpleDateFormat(" HH:mm");
				String DateValue = Utils
						.getDatePlus(new Date(
										System.currentTimeMillis()),
								new Date(
										date.publishTime));
				String timeValue = "日期："
						+ dayFormat.format(new Date(date.publishTime)) + " "
						+ DateValue + timeFormat.format(new Date(date.publishTime));
				
				SpannableString sp = new SpannableString(timeValue);
				
				ForegroundColorSpan span = new ForegroundColorSpan(
						Color.parseColor("#9ea0a1"));
				// Only the first three characters, the label and its colon, are greyed; the date
				// and time keep the view's own color.
				sp.setSpan(span, 0, 3,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				aQuery.id(viewHolder.txtTime).text(sp);

				aQuery.id(viewHolder.txtStatus).gone();

				// Pay types 0 to 3 each have fixed label text in grey; other values set no text.
				switch (date.payType) {
				case 0:
					aQuery.id(viewHolder.txtPaytype)
							.textColor(Color.parseColor("#9ea0a1"))
							.text("方式：我请客");
					break;
				case 1:
					aQuery.id(viewHolder.txtPaytype)
							.textColor(Color.parseColor("#9ea0a1"))
							.text("方式：你请客");
					break;
				case 2:
					aQuery.id(viewHolder.txtPaytype)
							.textColor(Color.parseColor("#9ea0a1"))
							.text("方式：AA制");
					break;
				case 3:
					aQuery.id(viewHolder.txtPaytype)
							.textColor(Color.parseColor("#9ea0a1"))
							.text("方式：男A女免");
					break;
				}

				// Limit types 0, 1 and 2 give the invitee count followed by the ladies, gentlemen
				// or any-gender label; other values set no text.
				switch (date.limitType) {
				case 0:
					aQuery.id(viewHolder.txtLimit).text(
							"人数：" + date.InviteeNumber + "位 · 女士");
					break;
				case 1:
					aQuery.id(viewHolder.txtLimit).text(
							"人数：" + date.InviteeNumber + "位 · 男士");
					break;
				case 2:
					aQuery.id(viewHolder.txtLimit).text(
							"人数：" + date.InviteeNumber + "位 · 不限性别");
					break;
				}

				aQuery.id(viewHolder.txtApply).text(
						date.applicantCount + " 人参与报名");
			}
			return view;
		}

	}

	/**
	 * Stores cityCode as the searched city and marks ResourceTaker as online; for any code except
	 * "china" it also updates the city label and reloads the list.
	 */
	public void changeCity(String cityCode) {

		ResourceTaker.searchcode = cityCode;

		ResourceTaker.IS_ONLINE = true;
		if (!cityCode.equals("china")) {

			cityname = new ResourceTaker(this).getCurrentCityName(
					ResourceTaker.searchcode).replace("市", "");

			refreshDate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matched on the result code: when the returned data asks for a change, the list is
		// reloaded.
		if (resultCode == 120) {
			boolean isneedchange = data.getBooleanExtra("ischange", false);
			if (isneedchange) {
				refreshDate();
			}
		}
		else if(requestCode == 118){
			// Result of the city chooser; a null intent, such as after cancelling, leaves
			// everything as it was.
			if (data != null) {
				String citycode = data.getStringExtra("sel_code");
				// An existing search city is reloaded as stored; otherwise picking the located
				// city only records it as the search city without reloading, and any other choice
				// goes through changeCity.
				if (!ResourceTaker.searchcode.equals("")) {
					changeCity(ResourceTaker.searchcode);
				} else if (ResourceTaker.MY_LOCATION != null) {
					if (citycode.equals(ResourceTaker.MY_LOCATION.cityCode)) {
						ResourceTaker.searchcode = citycode;
					} else {
						changeCity(citycode);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives reverse-geocode results started by mListener; on success, rCode 0, the formatted
	 * address is stored on MY_LOCATION.
	 */
	private GeocodeSearch.OnGeocodeSearchListener geoListener = new GeocodeSearch.OnGeocodeSearchListener() {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Requires MY_LOCATION to be set, which mListener does before it starts the query.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					ResourceTaker.MY_LOCATION.address = result
							.getRegeocodeAddress().getFormatAddress();
				}
			}
		}

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
			aQuery.id(R.id.address_search_list_progress).visibility(View.GONE);
		}
	};

	/**
	 * Loads the first page of finished dates into olddates, replacing what was there, for the same
	 * filter and city as the current list.
	 */
	private void getOldDate() {
		currentOldPage = 1;
		
		String url = "";
		if(currentType.equals("date_all_list"))
			url = ResourceTaker.getfinishedDatelist()+ "?page=" + currentOldPage
					+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
					+ "&purpose=refresh&last_appointment_id=0";
		else if(currentType.equals("date_male_list"))
			url = ResourceTaker.getfinishedDatelist()+ "?page=" + currentOldPage
			+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
			+ "&purpose=refresh&last_appointment_id=0"
			+ "&gender=1";
		else if(currentType.equals("date_female_list"))
			url = ResourceTaker.getfinishedDatelist()+ "?page=" + currentOldPage
			+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
			+ "&purpose=refresh&last_appointment_id=0"
			+ "&gender=0";
		
		if (ResourceTaker.MY_LOCATION != null || !ResourceTaker.searchcode.equals("")) {
			if (!ResourceTaker.searchcode.equals("")) {
				url = url + "&city_code="
						+ ResourceTaker.searchcode;
			} else if (ResourceTaker.MY_LOCATION != null
					&& ResourceTaker.MY_LOCATION.cityCode != null) {
				url = url + "&city_code="
						+ ResourceTaker.MY_LOCATION.cityCode;
			}
		}
		
		// the auth token is masked before logging
		Log.i(getClass().getName(), "url=" + url.replaceAll("auth_token=[^&]*", "auth_token=***"));
		
		cQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object != null) {
					try {
						if (object.getInt("result_code") == 1) {
							List<DateInfo> newDates = new ResourceTaker(DateListActivity.this).getOldDateInJSON(object);
				
							olddates.clear();
							olddates.addAll(newDates);
							// hasOldMore is recomputed only for a non-empty page: 15 or more items
							// including skip_item_count keep it true; an empty page leaves the
							// previous value.
							if (olddates.size() > 0) {
								hasOldMore = ((olddates.size()+object.getInt("skip_item_count")) < 15) ? false : true;
							}
							// Once set, canloadOld lets the scroll handler page finished dates;
							// only refreshDate clears it again.
							if(hasOldMore)
								canloadOld=true;
							
							for(DateInfo date : olddates) {
								if(date.dateId > maxOldDateId) {
									maxOldDateId = date.dateId;
								}
							}


				       	 	// With no entries at all the title just gets its down arrow; otherwise
				       	 	// the empty-state tutorial is hidden, the list shown and the title
				       	 	// reset to the current filter.
				       	 	if (dates.size() + olddates.size() == 0) {
			    	 			cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
			    	 		}else{
			    	 			cQuery.id(R.id.layout_noRecordTutorial).gone();
			    				cQuery.id(R.id.swipe_container).visible();
			    	 			if(currentType.equals("date_all_list")){
			    	       			cQuery.id(R.id.top_title).text("全部").clickable(true);
			    	       		}else if(currentType.equals("date_female_list")){
			    	       			cQuery.id(R.id.top_title).text("只看女").clickable(true);
			    	       		}else if(currentType.equals("date_male_list")){
			    	       			cQuery.id(R.id.top_title).text("只看男").clickable(true);
			    	       		}
			    	 			
			    	 			cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
			    	 		}
							
							dateAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						new CustomPopupNoButton(DateListActivity.this)
						.setContent(getString(R.string.circle_refresh_error))
						.setIcon(R.drawable.warning).show(1500);
						dateAdapter.notifyDataSetChanged();
					}
				} else {
					new CustomPopupNoButton(DateListActivity.this)
					.setContent(getString(R.string.circle_refresh_error))
					.setIcon(R.drawable.warning).show(1500);
					dateAdapter.notifyDataSetChanged();
				}
				
				((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);	
			}
		});
	}
	
	/**
	 * Reloads the list: shows cached entries, then requests page 1 for the current filter and
	 * city; without any city it starts locating instead, and the location callback calls this
	 * method again.
	 */
	private void refreshDate() {
		canloadOld = false;
		
		alldates.clear();
		// Cached entries for currentType are shown at once while the network request runs; with no
		// cache the adapter keeps its current contents.
		alldates = new ResourceTaker(this).getDateInfos(currentType);
		if(alldates.size() != 0)
		{
			splitDates();				
			
			// After the split the finished section is emptied, so only cached current dates show
			// and the list scrolls to the top.
			olddates.clear();
			dateAdapter.notifyDataSetChanged();
			cQuery.id(R.id.lvDate).getListView().setSelection(0);
		}
		
		try {
			// Runs the spinner on the UI thread, since this method is also reached from the
			// location callback.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(true);	
				}
			});
		} catch (Exception e) {}
		
		// Page 1 with last_appointment_id=0 asks for the list from the start, using
		// purpose=refresh.
		currentPage = 1;
		
		String url = "";
		if(currentType.equals("date_all_list"))
			url = ResourceTaker.getDatelist() + "?page=" + currentPage
					+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
					+ "&purpose=refresh&last_appointment_id=0";
		else if(currentType.equals("date_male_list"))
			url = ResourceTaker.getDatelist() + "?page=" + currentPage
			+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
			+ "&purpose=refresh&last_appointment_id=0"
			+ "&gender=1";
		else if(currentType.equals("date_female_list"))
			url = ResourceTaker.getDatelist() + "?page=" + currentPage
			+ (ResourceTaker.userInfo != null ? ("&auth_token=" + ResourceTaker.userInfo.authToken) : "") 
			+ "&purpose=refresh&last_appointment_id=0"
			+ "&gender=0";
		
		// Set only when a city code could be added; without one the request is not sent.
		boolean ishaveLocation = false;
		
		// A searched city code wins over the located one; a location without a city code counts as
		// no location.
		if (ResourceTaker.MY_LOCATION != null || !ResourceTaker.searchcode.equals("")) {
			if (!ResourceTaker.searchcode.equals("")) {
				url = url + "&city_code="
						+ ResourceTaker.searchcode;
				ishaveLocation = true;
			} else if (ResourceTaker.MY_LOCATION != null
					&& ResourceTaker.MY_LOCATION.cityCode != null) {
				url = url + "&city_code="
						+ ResourceTaker.MY_LOCATION.cityCode;
				ishaveLocation = true;
			}
		}
	
		// Only with a city is the request sent; its callback always stops the spinner, whatever
		// the outcome.
		if(ishaveLocation)
		{
			// the auth token is masked before logging
			Log.i(getClass().getName(), "url=" + url.replaceAll("auth_token=[^&]*", "auth_token=***"));
			cQuery.ajax(url,JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject object,AjaxStatus status) {
					if (object != null) {
						try {
							if (object.getInt("result_code") == 1) {
								// The response is written to ResourceTaker's store for currentType
								// and read back, so the screen and the cache show the same
								// entries.
								new ResourceTaker(DateListActivity.this).refreshDate(object, currentType);
				
								alldates = new ResourceTaker(DateListActivity.this).getDateInfos(currentType);
								splitDates();
								
								// For this first page the threshold is 12: 10 dates plus 2 skipped
								// is 12, not below 12, so hasMore stays true.
								hasMore = ((dates.size()+object.getInt("skip_item_count")) < 12) ? false : true;
								for(DateInfo date : dates) {
									if(date.dateId > maxDateId) {
										maxDateId = date.dateId;
									}
								}
								
    					 		// With no current dates the finished ones are fetched straight
    					 		// away, and getOldDate updates the title and adapter.
    					 		if(dates.size() == 0)
    					 		{
    					 			getOldDate();
    					 		}else{
    					 			cQuery.id(R.id.layout_noRecordTutorial).gone();
    					 			cQuery.id(R.id.swipe_container).visible();
    					 			if(currentType.equals("date_all_list")){
    					       			cQuery.id(R.id.top_title).text("全部").clickable(true);
    					       		}else if(currentType.equals("date_female_list")){
    					       			cQuery.id(R.id.top_title).text("只看女").clickable(true);
    					       		}else if(currentType.equals("date_male_list")){
    					       			cQuery.id(R.id.top_title).text("只看男").clickable(true);
    					       		}
    					 			
    					 			cQuery.id(R.id.top_title).getTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.city_change_down, 0);
    					 			
    					 			dateAdapter.notifyDataSetChanged();
    					 		}
							}
						} catch (Exception e) {
							e.printStackTrace();
							new CustomPopupNoButton(DateListActivity.this)
							.setContent(getString(R.string.circle_refresh_error))
							.setIcon(R.drawable.warning).show(1500);
							dateAdapter.notifyDataSetChanged();
						}
					} else {
						new CustomPopupNoButton(DateListActivity.this)
						.setContent(getString(R.string.circle_refresh_error))
						.setIcon(R.drawable.warning).show(1500);
						dateAdapter.notifyDataSetChanged();
					}
					
					((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);	
				}
			});
		}else{
			// No city yet: locating runs, and its callback calls refreshDate again once
			// MY_LOCATION is set.
			refreshLocation();
		}
	}

	/**
	 * Caches a row's child views so getView does not look them up again for recycled rows.
	 */
	class DateViewHolder {
		TextView txtDatetitle, txtRestaurantname, txtTime, txtLimit, txtApply, txtCityname;
		TextView txtStatus, txtNickname, txtPaytype;
		ImageView imageAvatar, imageGender;
		Button  oldDateButton;
		LinearLayout layoutDate, layoutTitle;
		RelativeLayout layoutLocation;
	}

	/**
	 * One-shot location handler: it stores the fix, stops and releases the location manager,
	 * starts reverse geocoding and reloads the list.
	 */
	private AMapLocationListener mListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// The city code is looked up from the reported city name through ResourceTaker.
			Location location = new Location();
			location.lat = aLocation.getLatitude();
			location.lon = aLocation.getLongitude();
			location.cityName = aLocation.getCity();
			location.cityCode = new ResourceTaker(DateListActivity.this).searchCityCode(location.cityName);

			// LOCATION keeps only the first fix ever seen, while MY_LOCATION is replaced on each
			// fix.
			if (ResourceTaker.LOCATION == null) {
				ResourceTaker.LOCATION = location;
			}

			ResourceTaker.MY_LOCATION = location;

			// Stops updates after the first fix and nulls the shared manager so a later
			// refreshLocation can start a new request.
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(mListener);
				mAMapLocationManager.destory();
			}
			mAMapLocationManager = null;

			if (ResourceTaker.MY_LOCATION != null) {
				// Reverse geocodes within a 2000-metre radius; the result arrives in geoListener.
				RegeocodeQuery requery = new RegeocodeQuery(new LatLonPoint(
						ResourceTaker.MY_LOCATION.lat,
						ResourceTaker.MY_LOCATION.lon), 2000, "autonavi");
				geocoderSearch.getFromLocationAsyn(requery);
			}

			// MY_LOCATION is now set, so refreshDate can add a city code and send its request.
			refreshDate();
		}

		@Override
		public void onLocationChanged(android.location.Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Starts a network-only location request unless one is already running, and arms a 15-second
	 * timeout that offers a retry.
	 */
	public void refreshLocation() {
		Log.i(getClass().getName(), "refresh location, get from AMAP");
		
		// A non-null manager means a request is already in flight, so a second call does nothing.
		if(mAMapLocationManager == null) {
			// 初始化定位，只采用网络定位
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Network-based provider, with updates at most every 5000 ms or 10 metres; the
			// listener stops them after the first fix.
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, mListener);

			// After 15 * 1000 = 15000 ms the timeout checks LOCATION, which is set only by a fix,
			// so once any fix has been stored it does nothing.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Still no fix: the request is stopped, and a dialog offers cancel, which
					// stops the spinner, or retry, which calls refreshLocation again with a fresh
					// manager.
					if (ResourceTaker.LOCATION == null) {
						if (mAMapLocationManager != null) {
							mAMapLocationManager.removeUpdates(mListener);
							mAMapLocationManager.destory();
							mAMapLocationManager = null;
						}
						
						runOnUiThread(new Runnable() {
							public void run() {
								// A screen closed before the timeout has no window for the dialog.
								if (isFinishing()) {
									return;
								}
								final CustomPopupDialog popupDialog = new CustomPopupDialog(DateListActivity.this);
								popupDialog.setContent("定位超时，点击重试！")
					            .setFirstButton(getString(R.string.setting_logout_cancel), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										((SwipeRefreshLayout)cQuery.id(R.id.swipe_container).getView()).setRefreshing(false);	
									}
								})
								.setSecondButton("定位", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										refreshLocation();
									}
								}).show();
							}
						});
						
					}
				} 
			}, 15 * 1000);
		}
	}
	
	/**
	 * Closes the screen as usual, and opens the main screen as well when this one was started from
	 * the tutorial.
	 */
	@Override
	public void onBackPressed() {
		super .onBackPressed();
		// The from_tutorial extra is read from the launching intent, and from_date_list tells the
		// main screen where the user came from.
		if(getIntent().getBooleanExtra("from_tutorial", false)) {
			startActivity(new Intent(DateListActivity.this, MainFragmentActivity.class).putExtra("from_date_list", true));
		}
	}
}
