/*
 * Adapter that shows a list of attachment beans as square image thumbnails. Each image is loaded
 * from SystemConstant.HTTP_WEB plus the bean's url, and the edge length comes from the size passed
 * to the constructor. An AdapterOnCall listener can be stored through the getter and setter.
 */
package com.cq.dddh.HorizontalListView;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cq.dddh.R;
import com.cq.dddh.adapter.AdapterOnCall;
import com.cq.dddh.bean.UserAnnexBean;
import com.cq.dddh.constant.SystemConstant;
import com.cq.dddh.util.Utiles;

import java.util.List;

public class FujianAdapter extends BaseAdapter {
	private List<UserAnnexBean> annexlist;
	private LayoutInflater inflater;
	private int size;
	private AdapterOnCall oncall;

	public FujianAdapter(Context cont, List<UserAnnexBean> annexlist,
			int size) {
		this.annexlist = annexlist;
		this.size = size;
		this.inflater = LayoutInflater.from(cont);
	}

	public AdapterOnCall getOncall() {
		return oncall;
	}

	public void setOncall(AdapterOnCall oncall) {
		this.oncall = oncall;
	}

	@Override
	public int getCount() {
		// annexlist must not be null, or this throws.
		return annexlist.size();
	}

	@Override
	public Object getItem(int position) {
		return annexlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fujian_iteam, null);
		}
		// The holder is read from the view tag. When there is none, a new one is built and its
		// ImageView is forced to size by size, e.g. size 120 gives a 120x120 px thumbnail.
		Viewhodler hodler = (Viewhodler) convertView.getTag();
		if (hodler == null) {
			hodler = new Viewhodler();

			hodler.imageView_fujian = (ImageView) convertView
					.findViewById(R.id.fujian);

			ViewGroup.LayoutParams lp = hodler.imageView_fujian
					.getLayoutParams();
			Log.e("size", size + "");
			lp.width = size;
			lp.height = size;
			hodler.imageView_fujian.setLayoutParams(lp);
		}
		// Clears any background on the ImageView before the new image is requested.
		hodler.clear();
		// The URL is plain concatenation: a bean url of "/a.jpg" is appended directly to the
		// HTTP_WEB prefix.
		Utiles.imageLoader().displayImage(
				SystemConstant.HTTP_WEB
						+ annexlist.get(position).getUrl(),
				hodler.imageView_fujian);
		Log.e("url", SystemConstant.HTTP_WEB
				+ annexlist.get(position).getUrl());
		return convertView;
	}

	class Viewhodler {
		private ImageView imageView_fujian;

		void clear() {
			imageView_fujian.setBackgroundResource(0);
		}
	}
}
