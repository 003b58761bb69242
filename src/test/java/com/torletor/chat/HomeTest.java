package com.torletor.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void tabsMoveThePagerAndSetTitleAndImage() {
		K3DHomeFragmentActivity home = Robolectric.buildActivity(K3DHomeFragmentActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		TextView title = (TextView) home.findViewById(R.id.tabTitleTxt);
		ImageView image = (ImageView) home.findViewById(R.id.tabImageView);
		assertEquals(3, pager.getAdapter().getCount());
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(home.getString(R.string.friends), title.getText().toString());
		assertEquals(R.drawable.tab_img_2, shadowOf(image.getDrawable()).getCreatedFromResId());
		tabs.setCurrentTab(2);
		assertEquals(home.getString(R.string.action_settings), title.getText().toString());
		tabs.setCurrentTab(0);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(home.getString(R.string.chat), title.getText().toString());
		assertEquals(R.drawable.tab_img_1, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
