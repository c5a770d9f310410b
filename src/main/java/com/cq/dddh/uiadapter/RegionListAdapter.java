/*
 * Lists regions with a letter header above the first region of each letter group. The header test
 * calls getPositionForSection for every row, so the list must already be sorted with equal letters
 * next to each other.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.entity.RegionModel;

import java.util.List;

/**
 * Regions sorted by pinyin, each letter group headed by its letter.
 */
public class RegionListAdapter extends BaseAdapter {
	private Context context;
	private List<RegionModel> list;

	public RegionListAdapter(Context context, List<RegionModel> list) {
		this.context = context;
		this.list = list;
	}

	/** Position of the first region whose letter is section, or -1 if none. */
	public int getPositionForSection(int section) {
		// The scan runs from the top, so the result is the group's first row. The int section is
		// compared with the first char's code, so section 'B' matches the letter "B".
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getLetter();
			if (letter != null && letter.charAt(0) == section) {
				return i;
			}
		}
		return -1;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_region_list, parent, false);
		}
		RegionModel region = list.get(position);
		TextView letterText = (TextView) convertView.findViewById(R.id.letter_text);
		String letter = region.getLetter();
		// With letters A, A, B, rows 0 and 2 are the first rows of their groups and show the
		// header; row 1 does not. A null letter hides the header, and a non-null letter must have
		// at least one character.
		boolean first = letter != null && getPositionForSection(letter.charAt(0)) == position;
		// Visibility is set on every call because a recycled row may come with the header in
		// either state. GONE removes the header's space.
		letterText.setVisibility(first ? View.VISIBLE : View.GONE);
		letterText.setText(letter);
		((TextView) convertView.findViewById(R.id.region_text)).setText(region.getName());
		return convertView;
	}
}
