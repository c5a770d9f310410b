/*
 * Hosts two child fragments, MyOrderSend and MyOrderCarryon, behind a two-button radio toggle and
 * switches which one is visible. A click on either button goes through onClickListener, which
 * calls button() to create that child on first use via addFragment and show it via changeFragment,
 * then recolors the buttons and sets chooseTab. The selected button's index is saved under TAB_KEY
 * and restored in initView, which falls back to the host activity's intent extras. Children are
 * looked up by the tags ONE and TWO in the child fragment manager, so ones restored after
 * recreation are reused.
 */
package com.cq.dddh.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cq.dddh.R;

public class MainTab002 extends Fragment {
	private Handler mHandler = new Handler();
	private PopupWindow mPopupWindow;
	private View mPopwindow;
	private Button selectBut;
	private RadioButton mOne, mTwo;
	// 当前选中的是第几个tab
	private int chooseTab = 1;

	public static final String TAB_KEY = "TAG_KEY";
	private static final String ONE = "ONE";
	private static final String TWO = "TWO";
	private MyOrderSend findGoods01;// 发货订单
	private MyOrderCarryon findGoods02;// 承运订单

	private RadioGroup group;

	/**
	 * Returns 1 when mOne is chosen and 2 for mTwo; this is 1-based, unlike the 0-based index
	 * saved under TAB_KEY.
	 */
	public int getChooseTab() {
		return chooseTab;
	}

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myorder, null);
		initView(view, savedInstanceState);
		return view;
	}

	private int getIndex() {
		// Position of selectBut in buttons, or -1 when nothing is selected yet; initView clamps a
		// restored -1 back to 0. Needs initView to have filled buttons.
		int index = -1;
		for (int i = 0; i < buttons.length; i++) {
			if (selectBut == buttons[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	private RadioButton[] buttons;

	@SuppressLint("InflateParams")
	public void initView(View view, Bundle savedInstanceState) {
		mOne = (RadioButton) view.findViewById(R.id.fahuo);
		mTwo = (RadioButton) view.findViewById(R.id.chengyun);
		group = (RadioGroup) view.findViewById(R.id.beijing);
		mOne.setOnClickListener(onClickListener);
		mTwo.setOnClickListener(onClickListener);
		buttons = new RadioButton[] { mOne, mTwo };
		int i = 0;
		// Saved state takes priority over the activity's intent extras; if the key is missing from
		// either, the result is 0.
		if (savedInstanceState != null) {
			i = savedInstanceState.getInt(TAB_KEY, 0);
		} else {
			Bundle bundle = getActivity().getIntent().getExtras();
			if (bundle != null) {
				i = bundle.getInt(TAB_KEY, 0);
			}
		}
		// Out-of-range values fall back to the first tab, e.g. a saved -1 or an extra of 5 both
		// become 0.
		if ((i < 0) || (i > buttons.length - 1)) {
			i = 0;
		}
		// Calling the listener directly runs the same path as a tap, so the matching child
		// fragment is created and shown while the view is built.
		if (i == 0)
			onClickListener.onClick(mOne);
		else
			onClickListener.onClick(mTwo);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		onSavedInstabceState(outState);
	}

	protected void onSavedInstabceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the 0-based button index, not chooseTab.
		outState.putInt(TAB_KEY, getIndex());

	}

	// 处理点击事件
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Button button = (Button) view;
			// button() ignores a tap on the already-selected button, but the colors, background
			// and chooseTab below are set again either way.
			MainTab002.this.button(button);
			switch (view.getId()) {
			case R.id.fahuo:
				mOne.setTextColor(Color.parseColor("#009fe9"));
				mTwo.setTextColor(Color.parseColor("#ffffff"));
				group.setBackgroundResource(R.drawable.yuanjiaojuxing_1);
				chooseTab = 1;
				break;

			case R.id.chengyun:
				mTwo.setTextColor(Color.parseColor("#009fe9"));
				mOne.setTextColor(Color.parseColor("#ffffff"));
				group.setBackgroundResource(R.drawable.yuanjiaojuxing_2);
				chooseTab = 2;
				break;

			}
		}

	};

	/**
	 * 设置fragment
	 * 
	 * @param view
	 */
	private void button(Button view) {
		// Acts only when the selection changes; each child is created once and then kept in
		// findGoods01 or findGoods02.
		if (selectBut == null || selectBut != view) {
			selectBut = view;
			Bundle bundle = new Bundle();
			if (mOne == view) {
				if (findGoods01 == null) {
					findGoods01 = (MyOrderSend) addFragment(MyOrderSend.class,
							ONE, bundle);
				}
				changeFragment(findGoods01);
			} else if (mTwo == view) {
				if (findGoods02 == null) {
					findGoods02 = (MyOrderCarryon) addFragment(MyOrderCarryon.class,
							TWO, bundle);
				}
				changeFragment(findGoods02);
			}
		}
	}

	/**
	 * 如果要顯示的fragment沒有添加，則添加
	 * 
	 * @param claz
	 * @param tag
	 * @param bundle
	 */

	private <T> T addFragment(Class<? extends Fragment> claz, String tag,
			Bundle bundle) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Reusing a fragment already registered under the tag avoids adding a duplicate after the
		// host is recreated; the transaction is committed only when something was added.
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = Fragment.instantiate(getActivity(), claz.getName(),
					bundle);
			ft.add(R.id.frag, fragment, tag);
			ft.commit();
		}
		// Unchecked cast; the caller must ask for the type that matches claz.
		return (T) fragment;
	}

	/**
	 * 显示指定的fragment，隐藏其他fragment
	 * 
	 * @param fragment
	 */
	private void changeFragment(Fragment fragment) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		Fragment findgoods01, findgoods02;
		findgoods01 = fragmentManager.findFragmentByTag(ONE);
		// Every tagged child other than the target is hidden and marked as not visible to the
		// user.
		if (findgoods01 != null && findgoods01 != fragment) {
			ft.hide(findgoods01);
			findgoods01.setUserVisibleHint(false);
		}
		findgoods02 = fragmentManager.findFragmentByTag(TWO);
		if (findgoods02 != null && findgoods02 != fragment) {
			ft.hide(findgoods02);
			findgoods02.setUserVisibleHint(false);
		}
		// The target is shown only if it is currently hidden, and is then marked visible to the
		// user.
		if (fragment != null) {
			if (fragment != findgoods01 && fragment.isHidden()) {
				ft.show(fragment);
			} else if (fragment == findgoods01 && fragment.isHidden()) {
				ft.show(fragment);
			}
			fragment.setUserVisibleHint(true);
		}
		ft.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the popup when the fragment pauses, if one was set.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
