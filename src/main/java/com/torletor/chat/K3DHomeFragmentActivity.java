/*
 * Runs the home screen, which shows chat history, contacts and settings fragments both as TabHost
 * tabs and as ViewPager pages at matching indexes 0, 1 and 2. Selecting a page moves the tab and
 * changing a tab moves the pager, so the two stay in step. On create it either syncs the friend
 * list from the server or loads the cached list from shared preferences. It also registers a
 * contacts content observer, which onDestroy unregisters. refreshContactsAndChatViews reloads the
 * chat and contact fragments on resume and on page or tab changes, and notifyMeFriendsUpdate
 * reloads the global friend list after a sync.
 */
package com.torletor.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.torletor.chat.adapters.PagerAdapter;
import com.torletor.chat.data.Globals;
import com.torletor.chat.data.LogFile;
import com.torletor.chat.helpers.TabFactory;
import com.torletor.chat.infos.TabInfo;
import com.torletor.chat.interfaces.FriendSynchingInterface;
import com.torletor.chat.jsonparsers.FriendListParser;
import com.torletor.chat.utilities.CChatAdUtils;
import com.torletor.chat.utilities.CChatContentObserver;
import com.torletor.chat.utilities.GetTypeFace;
import com.torletor.chat.utilities.PushNotificationsUtility;
import com.torletor.chat.utilities.SharedPrefSettingsUtil;
import com.torletor.chat.utilities.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class K3DHomeFragmentActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener, FriendSynchingInterface {

	/**
	 * Height in pixels of the tab_img_1 drawable, set in onCreate and applied to every tab widget
	 * child in initialiseTabHost, so it must be computed before the tabs are built.
	 */
	private static int tabHeight = 0;
	private boolean cameFromLogin;

	// Adapter for the viewpager
	private PagerAdapter mPagerAdapter;
	private TabHost mTabHost;
	// Map of Tab Information. This keeps the Fragment which is attached to the
	// tab.
	private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
	private ViewPager mViewPager;
	public ContactsListFragment contactListFragment;
	public ChatHistoryFragment chatHistoryFragment;
	public SettingsFragment settingsFragment;
	Context mContext;
	TextView tabTitleTxt;
	ImageView tabImageView;
	CChatAdUtils cchatAdUtils;
	Bundle savedInstanceState;
	private CChatContentObserver contentObserver;
	private View homeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k3dhome_layout);
		mContext = this;
		// The interstitial ad is prepared here and shown from onPause.
		cchatAdUtils = new CChatAdUtils();

		cchatAdUtils.initInterstitailAd(mContext);
		this.savedInstanceState = savedInstanceState;

		homeLayout = findViewById(R.id.homeLayout);
		tabTitleTxt = (TextView) findViewById(R.id.tabTitleTxt);
		GetTypeFace.set_type_face(1, mContext, tabTitleTxt);

		// Only the presence of the key is checked, not its value; the login screen puts it when it
		// opens this activity.
		if (getIntent().hasExtra("cameFromLogin")) {
			cameFromLogin = true;
		}

		tabImageView = (ImageView) findViewById(R.id.tabImageView);
		// Must run before initialiseTabHost, which reads tabHeight when sizing the tabs.
		tabHeight = new Utilities().getHeightOfDrawable(mContext,
				R.drawable.tab_img_1);
		new LogFile().createLogFile(mContext);
		String syncTime = new SharedPrefSettingsUtil().getSharedPrefValue(
				mContext, "syncTime");
		// Three cases. If "isSyncFirstTime" was never stored (login removes it,
		// notifyMeFriendsUpdate stores it), a full server sync runs. If the stored syncTime is
		// more than Globals.INTERVAL milliseconds old, a sync runs again. Otherwise the cached
		// list is read from preferences. If the flag exists but syncTime is null, the cached list
		// is used. A syncTime that is not a number makes Long.parseLong throw.
		if (new SharedPrefSettingsUtil().getSharedPrefValue(mContext,
				"isSyncFirstTime") == null) {

			callGetFriendListAsyncTask();

		} else if ((syncTime != null)
				&& ((System.currentTimeMillis() - Long.parseLong(syncTime)) > Globals.INTERVAL)) {

			new FriendListParser().syncFriendsFromServer(mContext, false,
					false, "", "", "");

		} else {
			Globals.cchatFriendsList = new SharedPrefSettingsUtil()
					.readFriendListData(mContext);
		}
		// The fragments must exist before initialiseTabHost, which takes their classes, and
		// intialiseViewPager, which adds these instances as pages.
		chatHistoryFragment = new ChatHistoryFragment();
		contactListFragment = new ContactsListFragment();
		settingsFragment = new SettingsFragment();
		contentObserver = new CChatContentObserver(new Handler(), mContext);
		// Initialize the TabHost
		this.initialiseTabHost(savedInstanceState, getIntent());
		// Intialise ViewPager
		this.intialiseViewPager();
		// Runs after both the tabs and the pager exist, because changing the tab calls
		// onTabChanged, which moves the pager.
		if (savedInstanceState != null) {
			// set the tab as per the saved state
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}

		// The true flag also reports changes to URIs below Contacts.CONTENT_URI; the observer is
		// released in onDestroy.
		this.getContentResolver()
				.registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
						true, contentObserver);

	}

	public void callGetFriendListAsyncTask() {

		new FriendListParser().syncFriendsFromServer(mContext, false, false,
				"", "", "");

	};

	@Override
	protected void onResume() {
		new Utilities().setAppLayoutBackground(homeLayout, mContext);
		PushNotificationsUtility.clearNotificationBar(this);
		Utilities.printLog("K3DHomeFragmentActivity onResume",
				"K3DHomeFragmentActivity onResume", mContext);
		// Refreshes each time the screen returns, so data changed while it was hidden shows up.
		refreshContactsAndChatViews();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The saved tag is read back in onCreate to restore the selected tab.
		outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab
																// selected
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		// The interstitial is shown every time this activity pauses.
		cchatAdUtils.showInterstitialAd();
		super.onPause();
	}

	/**
	 * Initialise ViewPager
	 */
	private void intialiseViewPager() {

		// List order sets the page indexes and must match the Tab1 to Tab3 order, because
		// onPageSelected and onTabChanged map one to the other by index.
		List<Fragment> fragments = new Vector<Fragment>();

		fragments.add(chatHistoryFragment);
		fragments.add(contactListFragment);
		fragments.add(settingsFragment);

		this.mPagerAdapter = new PagerAdapter(getSupportFragmentManager(),
				fragments);
		this.mViewPager = (ViewPager) super.findViewById(R.id.viewpager);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);

	}

	/**
	 * Initialise the Tab Host
	 */
	private void initialiseTabHost(Bundle args, Intent receivedIntent) {
		/**
		 * TabsAdded Here. Created a TabSpec for each TAb which is inturn added
		 * to the {@link TabHost#addTab(TabSpec)} <br>
		 */

		this.mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		// setup() is needed before addTab when the TabHost is looked up by id instead of being
		// owned by a TabActivity.
		this.mTabHost.setup();
		TabInfo tabInfo = null;

		// Added Tab1
		K3DHomeFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost
				.newTabSpec("Tab1").setIndicator(""),
				(tabInfo = new TabInfo("Tab1", chatHistoryFragment.getClass(),
						args)));
		// Keyed by tag, so Tab1, Tab2 and Tab3 each map to the TabInfo for their fragment class.
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// Added Tab2
		K3DHomeFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost
				.newTabSpec("Tab2").setIndicator(""),
				(tabInfo = new TabInfo("Tab2", contactListFragment.getClass(),
						args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		// Added Tab3
		K3DHomeFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost
				.newTabSpec("Tab3").setIndicator(""),
				(tabInfo = new TabInfo("Tab3", settingsFragment.getClass(),
						args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);
		// Each tab indicator gets a transparent background and the shared tabHeight, so the tab
		// strip is sized by the drawable.
		int numOfTabs = this.mTabHost.getTabWidget().getChildCount();
		for (int i = 0; i < numOfTabs; i++) {
			this.mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(Color.TRANSPARENT);
			this.mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = tabHeight;
		}
		// Set TabChangeListener called when tab changed
		this.mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * Each tab's own content comes from a TabFactory view; the visible fragment is shown by the
	 * ViewPager.
	 */
	private static void AddTab(K3DHomeFragmentActivity activity,
			TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Set current tab
		this.mTabHost.setCurrentTab(position);
		refreshContactsAndChatViews();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void onTabChanged(String tabId) {
		// The index is 0 for chat, 1 for friends and 2 for settings, matching the page order.
		int position = this.mTabHost.getCurrentTab();
		new Utilities().hideKeyboard(this);
		// Set current item for the viewpager
		this.mViewPager.setCurrentItem(position);
		new Utilities().setAppLayoutBackground(homeLayout, mContext);
		// The settings case sets only the title and image; the other two also refresh their
		// fragment data.
		switch (position) {
		case 0:
			tabTitleTxt.setText(getResources().getString(R.string.chat));
			tabImageView.setImageResource(R.drawable.tab_img_1);
			refreshContactsAndChatViews();
			break;
		case 1:
			tabTitleTxt.setText(getResources().getString(R.string.friends));
			tabImageView.setImageResource(R.drawable.tab_img_2);
			refreshContactsAndChatViews();
			break;
		case 2:
			tabTitleTxt.setText(getResources().getString(R.string.action_settings));
			tabImageView.setImageResource(R.drawable.tab_img_3);
			break;
		}
	}

	public void refreshContactsAndChatViews() {

		// The adapter check skips a fragment whose adapter is not yet set, so the refresh only
		// touches fragments that have one.
		if (chatHistoryFragment != null && (chatHistoryFragment.adapter != null)) {
			Utilities.printLog("refreshTabViews", "refreshTabViews called 1",
					mContext);

			chatHistoryFragment.getChatHistory();

		}
		if ((contactListFragment != null) && contactListFragment.adapter != null) {
			Utilities.printLog("refreshTabViews", "refreshTabViews called 2",
					mContext);
			contactListFragment.notifyMeFriendsUpdate();
		}

	}

	@Override
	protected void onDestroy() {

		// Pairs with the registration at the end of onCreate.
		this.getContentResolver().unregisterContentObserver(contentObserver);

		super.onDestroy();
	}

	@Override
	public void notifyMeFriendsUpdate() {
		// Clearing first also empties the old list for any code still holding that reference.
		// Storing the flag then makes later launches skip the first-time full sync, and the list
		// is reloaded from preferences.
		Globals.cchatFriendsList.clear();
		new SharedPrefSettingsUtil().saveSharedPrefValue(mContext,
				"isSyncFirstTime", "isSyncFirstTime");
		Globals.cchatFriendsList = new SharedPrefSettingsUtil()
				.readFriendListData(mContext);
	};
}
