/*
 * Backs a grid of image resource ids, each drawn by a PhotoGridItem. Any item whose id equals
 * checkedResId is shown ticked, and a null checkedResId ticks none.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cq.dddh.widget.view.PhotoGridItem;

/**
 * A grid of image resources, one PhotoGridItem each; checkedResId (or null) is shown ticked.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private int[] imgResIds;
	/**
	 * Kept as an Integer so that null can mean nothing is checked.
	 */
	private Integer checkedResId;

	public GridViewAdapter(Context context, int[] imgResIds, Integer checkedResId) {
		this.context = context;
		this.imgResIds = imgResIds;
		this.checkedResId = checkedResId;
	}

	@Override
	public int getCount() {
		return imgResIds.length;
	}

	@Override
	public Object getItem(int position) {
		return imgResIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it is a PhotoGridItem; otherwise a new one is made.
		PhotoGridItem item = convertView instanceof PhotoGridItem ? (PhotoGridItem) convertView
				: new PhotoGridItem(context);
		item.setImgResID(imgResIds[position]);
		// The null test comes first because comparing a null Integer with an int would unbox it
		// and throw NullPointerException.
		item.setChecked(checkedResId != null && checkedResId == imgResIds[position]);
		return item;
	}
}
