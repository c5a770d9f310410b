package com.cq.dddh.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.cq.dddh.R;
import com.cq.dddh.service.JNIServer;
import com.cq.dddh.widget.CarViewPager;

/**
 * The main screen after login: the home, orders, messages and "me" tabs in a pager, with the
 * tab bar below and the multi-select option bar (tv_exit / tv_delete_more) that the order and
 * message tabs slide in over it.
 */
public class MainTabsActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** True while this screen lives; a notification tap then refreshes it instead of relaunching. */
	public static boolean appIsRun = false;

	private static final int TAB_ORDER = 1;
	private static final int TAB_MESSAGE = 2;

	private CarViewPager mViewPager;
	private View tabs_background;
	private View ll_bottom_option;
	private View pushhintimg;
	private View[] indicators;

	// New goods pushes or messages light the red dot of the messages tab until it is opened.
	private BroadcastReceiver newMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("newMsgNum", 0) > 0 && mViewPager.getCurrentItem() != TAB_MESSAGE) {
				pushhintimg.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		appIsRun = true;
		tabs_background = findViewById(R.id.tabs_background);
		ll_bottom_option = findViewById(R.id.ll_bottom_option);
		pushhintimg = findViewById(R.id.pushhintimg);
		indicators = new View[] { findViewById(R.id.id_indicator_one), findViewById(R.id.id_indicator_two),
				findViewById(R.id.id_indicator_three), findViewById(R.id.id_indicator_four) };
		for (View v : indicators) {
			v.setOnClickListener(this);
		}
		mViewPager = (CarViewPager) findViewById(R.id.id_viewpager);
		mViewPager.setOffscreenPageLimit(indicators.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new MainTab01();
				case TAB_ORDER:
					return new MainTab002();
				case TAB_MESSAGE:
					return new MainTab03();
				default:
					return new MainTab04();
				}
			}

			@Override
			public int getCount() {
				return indicators.length;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		// A tapped message notification (MessageNotificationReceiver) opens the messages tab.
		if (MainTab03.MessageRefresh) {
			mViewPager.setCurrentItem(TAB_MESSAGE, false);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(newMsgReceiver,
				new IntentFilter(JNIServer.RECEIVE_MSG_ACTION));
	}

	private void selectTab(int position) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setSelected(i == position);
		}
		if (position == TAB_MESSAGE) {
			pushhintimg.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < indicators.length; i++) {
			if (v == indicators[i]) {
				mViewPager.setCurrentItem(i, false);
			}
		}
	}

	/** In multi-select mode the back key leaves that mode in the tab showing it. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof MainTab03 && mViewPager.getCurrentItem() == TAB_MESSAGE
						&& ((MainTab03) f).getShowChoose()) {
					return ((MainTab03) f).onKeyDown(keyCode, event);
				}
				if (f instanceof MainTab002 && mViewPager.getCurrentItem() == TAB_ORDER
						&& ((MainTab002) f).getChooseTab() == 1) {
					Fragment send = f.getChildFragmentManager().findFragmentByTag("ONE");
					if (send instanceof MyOrderSend && ((MyOrderSend) send).getShowChoose()) {
						return ((MyOrderSend) send).onKeyDown(keyCode, event);
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		appIsRun = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newMsgReceiver);
		super.onDestroy();
	}

	public CarViewPager getmViewPager() {
		return mViewPager;
	}

	public View getLl_bottom_option() {
		return ll_bottom_option;
	}

	public View getTabs_background() {
		return tabs_background;
	}
}
