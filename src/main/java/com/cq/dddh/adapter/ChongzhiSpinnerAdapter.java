/*
 * Spinner adapter that pairs payment-method icons with labels by index. The row count comes from
 * the label array, and each row shows payimage[position] as the icon background next to
 * paystring[position].
 */
package com.cq.dddh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;

public class ChongzhiSpinnerAdapter extends BaseAdapter {
	private Context cont;
	private int[] payimage;
	private String[] paystring;
	private LayoutInflater inflater;

	public ChongzhiSpinnerAdapter(Context context, int[] payimage,
			String[] paystring) {
		this.payimage = payimage;
		this.paystring = paystring;
		cont = context;
		inflater = LayoutInflater.from(cont);
	}

	@Override
	public int getCount() {
		// A null label array gives zero rows, so getView is never called for it.
		return paystring == null ? 0 : paystring.length;
	}

	@Override
	public Object getItem(int position) {
		// A null array or an index past the end returns null instead of throwing; a negative
		// position still throws.
		return (paystring != null && position < paystring.length) ? paystring[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chongzhispinner_item, null);
		}
		viewHodler hodler = (viewHodler) convertView.getTag();
		if (hodler == null) {
			hodler = new viewHodler();

			hodler.pay_image = (ImageView) convertView
					.findViewById(R.id.pay_image);
			hodler.pay_string = (TextView) convertView
					.findViewById(R.id.pay_waymiaoshu);
		}

		hodler.clear();
		// The icon array is indexed with the same position, so it must be at least as long as the
		// label array. With 3 labels and 2 icons, position 2 throws
		// ArrayIndexOutOfBoundsException.
		hodler.pay_image.setBackgroundResource(payimage[position]);
		hodler.pay_string.setText(paystring[position]);
		return convertView;
	}

	/**
	 * A static nested class, so a holder keeps no reference to the adapter.
	 */
	static class viewHodler {
		private ImageView pay_image;
		private TextView pay_string;

		void clear() {
			// Resets both views so that a reused row shows no leftover icon or text.
			pay_image.setBackgroundResource(0);
			pay_string.setText("");
		}

	}

}
