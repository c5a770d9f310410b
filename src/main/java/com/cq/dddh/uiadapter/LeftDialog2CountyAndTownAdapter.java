/*
 * Lists the address names of AddressBeans for one deck of a two-deck county/town dialog, with an
 * image marking each checked bean. The check state lives in the beans themselves, so changing it
 * means updating a bean and redrawing. setList swaps the whole list, and the adapter must then be
 * notified.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.AddressBean;

import java.util.List;

/**
 * One deck of the two-deck county/town dialog: the names of the AddressBeans, with a mark on the
 * checked one.
 */
public class LeftDialog2CountyAndTownAdapter extends BaseAdapter {
	private Context context;
	private List<AddressBean> list;

	public LeftDialog2CountyAndTownAdapter(Context context, List<AddressBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<AddressBean> list) {
		// Replaces only the reference; the rows change after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the deck shows no rows before its first list is set.
		return list == null ? 0 : list.size();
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
		AddressBean address = list.get(position);
		((TextView) convertView.findViewById(R.id.list1_text)).setText(address.getAddress());
		// INVISIBLE rather than GONE keeps the mark's space, so the names line up whether they are
		// checked or not.
		convertView.findViewById(R.id.list1_img).setVisibility(address.isChecked() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
