/*
 * A fragment that inflates the main_tab_05 layout and puts a fixed title into its top text view.
 * initView must run before initData, since initData writes into the view initView finds.
 */
package com.cq.dddh.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cq.dddh.R;

public class MainTab05 extends Fragment {
	private TextView title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.main_tab_05, container,
				false);
		initView(newsLayout);
		initData();
		return newsLayout;
	}

	public void initView(View view) {
		title = (TextView) view.findViewById(R.id.not_toptext);
	}

	public void initData() {
		title.setText("我的关注");
	}
}
