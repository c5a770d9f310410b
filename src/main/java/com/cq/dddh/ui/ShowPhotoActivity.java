/*
 * Pages through local image files full screen with an "n/total" counter. The paths come from the
 * intent. Each page decodes its file into a new TouchImageView when the pager creates it and drops
 * that view when the page is destroyed. showPage keeps the counter in step with the selected page.
 */
package com.cq.dddh.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.widget.view.ExtendedViewPager;
import com.cq.dddh.widget.view.TouchImageView;

import java.util.ArrayList;

/**
 * Full-screen, zoomable view of the local image files in the extra "pathList", one page each.
 */
public class ShowPhotoActivity extends Activity {
	private ArrayList<String> pathList;
	private TextView photo_pager_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_photo);
		pathList = getIntent().getStringArrayListExtra("pathList");
		photo_pager_text = (TextView) findViewById(R.id.photo_pager_text);
		findViewById(R.id.photo_pager_back_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ExtendedViewPager pager = (ExtendedViewPager) findViewById(R.id.photo_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pathList.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TouchImageView img = new TouchImageView(ShowPhotoActivity.this);
				// A path that can't be decoded gives a null bitmap and so an empty page.
				img.setImageBitmap(BitmapFactory.decodeFile(pathList.get(position)));
				container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The page's own view is removed, since it is the object instantiateItem returned.
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are keyed by their view, matching what instantiateItem returns.
				return view == object;
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);
	}

	private void showPage(int position) {
		// Shows the one-based page over the total, e.g. position 2 of 5 gives "3/5"; Math.min
		// makes an empty list show "0/0" instead of "1/0".
		photo_pager_text.setText(Math.min(position + 1, pathList.size()) + "/" + pathList.size());
	}
}
