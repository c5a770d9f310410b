/*
 * Supplies rows for a list of regions and reuses recycled row views. Each row shows the region's
 * name, and its mark image shows only while the region's checked flag is set.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.entity.RegionsBean;

import java.util.List;

/**
 * First deck of the two-deck region dialog: the region names, with a mark on the checked one.
 */
public class LeftDialog2DeckList1Adapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes to the list or to a region's
	 * checked flag appear once the adapter is refreshed.
	 */
	private List<RegionsBean> list;

	public LeftDialog2DeckList1Adapter(Context context, List<RegionsBean> list) {
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_leftdialog2deck_list1item, parent, false);
		}
		RegionsBean region = list.get(position);
		((TextView) convertView.findViewById(R.id.list1_text)).setText(region.getRegions_name());
		// Both the text and the visibility are set on every call, so a recycled row never keeps
		// another region's mark. INVISIBLE, unlike GONE, keeps the image's space in the layout.
		convertView.findViewById(R.id.list1_img).setVisibility(region.isChecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
