/*
 * Shows a list of bitmaps as image thumbnails. The adapter keeps the caller's list itself rather
 * than a copy, so additions to that list appear once the adapter is notified.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cq.dddh.R;

import java.util.ArrayList;

/**
 * The goods photos added to a new shipment, one thumbnail each.
 */
public class GoodsPhotoAdapter extends BaseAdapter {
	private ArrayList<Bitmap> list;
	private Context context;

	public GoodsPhotoAdapter(ArrayList<Bitmap> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when a photo before them is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only its bitmap is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.voice_goodsphotoitem, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.goodsphoto_item)).setImageBitmap(list.get(position));
		return convertView;
	}
}
