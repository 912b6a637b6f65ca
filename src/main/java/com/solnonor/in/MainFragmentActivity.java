package com.solnonor.in;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrinor.util.BaseFragment;
import com.pelrinor.util._AbstractFragmentActivity;
import com.solnonor.in.album.AlbumHelper;
import com.solnonor.in.album.ImageBucket;
import com.solnonor.in.album.ImageItem;
import com.solnonor.in.data.CheckDraft;
import com.solnonor.in.fragments.DiscoverV4Fragment;
import com.solnonor.in.fragments.FansAndFollowSubFragment;
import com.solnonor.in.fragments.Find_v2Fragment;
import com.solnonor.in.fragments.MessageBoxFragment;
import com.solnonor.in.fragments.MineFragment;
import com.solnonor.in.taker.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen that the splash opens: a tab bar over the app's tabs (the feed, find, messages,
 * friends and mine), each a fragment made the first time its tab is picked and kept after, and the
 * publish button that starts a new post. It holds the comment bar (with its emotion picker) that
 * the feed opens, and hands the feed the city picked in CityChoiceActivity.
 */
public class MainFragmentActivity extends _AbstractFragmentActivity implements BaseFragment.FragmentCallback {

	static final int TAB_DISCOVER = 0;
	static final int TAB_FIND = 1;
	static final int TAB_MESSAGE = 2;
	static final int TAB_FRIENDS = 3;
	static final int TAB_MINE = 4;
	/** The request code of the feed's city choice. */
	static final int REQUEST_CITY = 118;
	/** Emotions on one page of the picker. */
	private static final int EMOTIONS_PER_PAGE = 27;
	private static final int[] EMOTION_LINES = { R.id.layoutEmotionLine1, R.id.layoutEmotionLine2,
			R.id.layoutEmotionLine3, R.id.layoutEmotionLine4 };
	private static final int[] TAB_BUTTONS = { R.id.tab_discover, R.id.tab_find, R.id.tab_message,
			R.id.tab_friends, R.id.tab_mine };

	private final Fragment[] tabs = new Fragment[TAB_BUTTONS.length];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int i = 0; i < TAB_BUTTONS.length; i++) {
			final int tab = i;
			cQuery.id(TAB_BUTTONS[i]).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friends and mine tabs show the signed-in user's own lists and profile.
					if ((tab == TAB_FRIENDS || tab == TAB_MINE) && !checkLogin()) {
						return;
					}
					showTab(tab);
				}
			});
		}
		((ViewPager) cQuery.id(R.id.vpEmotion).getView()).setAdapter(new EmotionAdapter());
		cQuery.id(R.id.tab_publish).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		// A tapped push names the messages tab's type to open on (JPushMessageReceiver).
		showTab(getIntent().hasExtra("push_type") ? TAB_MESSAGE : TAB_DISCOVER);
	}

	/**
	 * Starts a post from the album (card type 2): the picker shows the folder of the newest photo,
	 * handed over as AlbumActivity hands a folder; its back leads to the other folders.
	 */
	private void publish() {
		ResourceTaker.checkList = new CheckDraft();
		ResourceTaker.checkList.creadCardType = 2;
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(this);
		List<ImageBucket> buckets = helper.getImagesBucketList(true);
		ArrayList<ImageItem> images = buckets.isEmpty() ? new ArrayList<ImageItem>() : buckets.get(0).imageList;
		startActivity(new Intent(this, PhotoSelActivity.class)
				.putParcelableArrayListExtra(AlbumActivity.BUNDLE_IMAGE_LIST, images));
	}

	/** The fragment of a tab. */
	private Fragment createTab(int tab) {
		switch (tab) {
		case TAB_DISCOVER:
			return new DiscoverV4Fragment();
		case TAB_FIND:
			return new Find_v2Fragment();
		case TAB_FRIENDS:
			return new FriendsTab();
		case TAB_MINE:
			return new MineFragment();
		default: // TAB_MESSAGE
			String pushType = getIntent().getStringExtra("push_type");
			return pushType == null ? new MessageBoxFragment()
					: new MessageBoxFragment(pushType, getIntent().getBooleanExtra("fromPush", false));
		}
	}

	void showTab(int tab) {
		if (tab == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0) {
			transaction.hide(tabs[currentTab]);
			cQuery.id(TAB_BUTTONS[currentTab]).selected(false);
		}
		boolean fromPush = tabs[tab] == null && getIntent().hasExtra("push_type");
		if (tabs[tab] == null) {
			tabs[tab] = createTab(tab);
			transaction.add(R.id.main_content, tabs[tab]);
		} else {
			transaction.show(tabs[tab]);
		}
		transaction.commitAllowingStateLoss();
		cQuery.id(TAB_BUTTONS[tab]).selected(true);
		currentTab = tab;
		// The messages tab fetches what happened since the last look (a tapped push's tab does so
		// itself).
		if (tab == TAB_MESSAGE && !fromPush) {
			getSupportFragmentManager().executePendingTransactions();
			refreshMessages();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A fragment's request comes back with the fragment's index above the low 16 bits.
		if ((requestCode & 0xffff) == REQUEST_CITY && data != null
				&& tabs[TAB_DISCOVER] instanceof DiscoverV4Fragment) {
			((DiscoverV4Fragment) tabs[TAB_DISCOVER]).onResultFromCityList(data.getStringExtra("sel_code"));
		}
	}

	/** Puts "[name]" at the comment's cursor. */
	private void insertEmotion(String name) {
		EditText edit = cQuery.id(R.id.edComment).getEditText();
		edit.getText().insert(Math.max(edit.getSelectionStart(), 0), "[" + name + "]");
	}

	/** Deletes what is before the comment's cursor: a whole "[name]", or one character. */
	private void deleteEmotion() {
		EditText edit = cQuery.id(R.id.edComment).getEditText();
		int end = edit.getSelectionStart();
		Editable text = edit.getText();
		if (end > 0) {
			String before = text.subSequence(0, end).toString();
			int start = before.endsWith("]") && before.lastIndexOf('[') >= 0 ? before.lastIndexOf('[') : end - 1;
			text.delete(start, end);
		}
	}

	/** The comment bar's emotion picker: pages of 27 emotions in lines of 7, with a delete key. */
	private class EmotionAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (ResourceTaker.EMOTION_STRING_LIST.length + EMOTIONS_PER_PAGE - 1) / EMOTIONS_PER_PAGE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_emotion_page, container, false);
			int size = getResources().getDisplayMetrics().widthPixels / 8;
			for (int slot = 0; slot <= EMOTIONS_PER_PAGE; slot++) {
				final int i = position * EMOTIONS_PER_PAGE + slot;
				ImageView image = new ImageView(MainFragmentActivity.this);
				image.setPadding(size / 6, size / 6, size / 6, size / 6);
				if (slot == EMOTIONS_PER_PAGE) {
					image.setImageResource(R.drawable.emotion_delete);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteEmotion();
						}
					});
				} else if (i < ResourceTaker.EMOTION_STRING_LIST.length) {
					image.setImageResource(ResourceTaker.EMOTION_IMAGE_LIST[i]);
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							insertEmotion(ResourceTaker.EMOTION_STRING_LIST[i]);
						}
					});
				}
				((LinearLayout) page.findViewById(EMOTION_LINES[slot / 7])).addView(image,
						new LinearLayout.LayoutParams(size, size));
			}
			container.addView(page);
			return page;
		}
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	@Override
	public void switchContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void toggleSlidingMenu() {
	}

	@Override
	public void refreshMessages() {
		if (checkLogin() && tabs[TAB_MESSAGE] instanceof MessageBoxFragment) {
			((MessageBoxFragment) tabs[TAB_MESSAGE]).refreshMessageBox();
		}
	}

	@Override
	public boolean checkLogin() {
		return ResourceTaker.isLoggedIn();
	}

	@Override
	public void setSearchTAG() {
	}

	/**
	 * The friends tab: the follows (page 0) and the fans (page 1) of the signed-in user, under a
	 * button that opens the add-friend screen.
	 */
	public static class FriendsTab extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_friends, container, false);
			view.findViewById(R.id.btnAddFriend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), NewFriendActivity.class));
				}
			});
			ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
			pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
				@Override
				public int getCount() {
					return 2;
				}

				@Override
				public CharSequence getPageTitle(int position) {
					return position == 0 ? "关注" : "粉丝";
				}

				@Override
				public Fragment getItem(int position) {
					return new FansAndFollowSubFragment(position);
				}
			});
			return view;
		}
	}
}
