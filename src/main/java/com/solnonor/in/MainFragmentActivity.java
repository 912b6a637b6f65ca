package com.solnonor.in;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrinor.util.BaseFragment;
import com.pelrinor.util._AbstractFragmentActivity;
import com.solnonor.in.fragments.FansAndFollowSubFragment;

/**
 * The main screen that the splash opens: a tab bar over the app's tabs (the feed, find, messages,
 * friends and mine), each a fragment made the first time its tab is picked and kept after.
 */
public class MainFragmentActivity extends _AbstractFragmentActivity implements BaseFragment.FragmentCallback {

	static final int TAB_DISCOVER = 0;
	static final int TAB_FIND = 1;
	static final int TAB_MESSAGE = 2;
	static final int TAB_FRIENDS = 3;
	static final int TAB_MINE = 4;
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
					showTab(tab);
				}
			});
		}
		showTab(TAB_DISCOVER);
	}

	/** The fragment of a tab; a tab whose screen has not joined yet shows an empty page. */
	private Fragment createTab(int tab) {
		switch (tab) {
		case TAB_FRIENDS:
			return new FriendsTab();
		default:
			return new Fragment();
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
		if (tabs[tab] == null) {
			tabs[tab] = createTab(tab);
			transaction.add(R.id.main_content, tabs[tab]);
		} else {
			transaction.show(tabs[tab]);
		}
		transaction.commitAllowingStateLoss();
		cQuery.id(TAB_BUTTONS[tab]).selected(true);
		currentTab = tab;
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
	}

	@Override
	public boolean checkLogin() {
		return com.solnonor.in.taker.ResourceTaker.isLoggedIn();
	}

	@Override
	public void setSearchTAG() {
	}

	/** The friends tab: the follows (page 0) and the fans (page 1) of the signed-in user. */
	public static class FriendsTab extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_friends, container, false);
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
			return pager;
		}
	}
}
