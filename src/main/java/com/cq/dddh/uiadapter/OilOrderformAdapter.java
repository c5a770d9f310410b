/*
 * Shows oil-card orders grouped by month. The outer adapter renders one row per entry of
 * monthList, holding the month label and a nested non-scrolling list. It gives that list an inner
 * adapter built from the orders that mapByMonth holds for the month. The inner adapter binds each
 * order's payment icon, card id, amount, time and status indicators into a recycled row through
 * the shared Holder, resetting the row with clear() before filling it.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.OilOrderform;
import com.cq.dddh.widget.view.NoScrollListView;

import java.util.List;
import java.util.Map;

public class OilOrderformAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Orders keyed by the same strings that monthList holds.
	 */
	private Map<String,List<OilOrderform>> mapByMonth;
	/**
	 * Month labels in display order; its size is the outer row count.
	 */
	private List<String> monthList;
	public OilOrderformAdapter(Context context,
			Map<String, List<OilOrderform>> mapByMonth, List<String> monthList) {
		super();
		this.context = context;
		this.mapByMonth = mapByMonth;
		this.monthList = monthList;
	}

	@Override
	public int getCount() {
		return monthList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each month row is inflated anew and gets a fresh inner adapter, so the nested list is
		// rebuilt from the current map contents whenever the row is shown.
		View view = LayoutInflater.from(context).inflate(R.layout.oil_orderform_item, null);
		TextView tv_month = (TextView)view.findViewById(R.id.tv_month);
		tv_month.setText((monthList.get(position)));
		NoScrollListView nslv_oilorderform = (NoScrollListView)view.findViewById(R.id.nslv_oilorderform);
		nslv_oilorderform.setAdapter(new OilOrderformItemAdapter(context, mapByMonth.get(monthList.get(position))));
		return view;
	}
	/**
	 * View cache for one order row, kept as the row's tag; clear() restores the default icon, gray
	 * indicators and empty text so a recycled row shows nothing of its previous order.
	 */
	class Holder{
		private ImageView iv_tradetype;
		private TextView tv_oilcardid;
		private TextView tv_tradestatus;
		private TextView tv_orderformstatus;
		private TextView tv_orderformmoney;
		private TextView tv_orderformtime;
		private TextView tv_rechargestatus;
		void clear(){
			iv_tradetype.setImageResource(R.drawable.weizhifu);
			tv_oilcardid.setText("");
			tv_tradestatus.setBackgroundResource(R.drawable.gray);
			tv_orderformstatus.setBackgroundResource(R.drawable.gray);
			tv_orderformmoney.setText("");
			tv_orderformtime.setText("");
			tv_rechargestatus.setBackgroundResource(R.drawable.gray);
		}
	}
	public class OilOrderformItemAdapter extends BaseAdapter{

		private Context context;
		private List<OilOrderform> list;
		public OilOrderformItemAdapter(Context context, List<OilOrderform> list) {
			super();
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.oil_orderform_item_item, null);
				holder.iv_tradetype = (ImageView)convertView.findViewById(R.id.iv_tradetype);
				holder.tv_oilcardid = (TextView)convertView.findViewById(R.id.tv_oilcardid);
				holder.tv_tradestatus = (TextView)convertView.findViewById(R.id.tv_tradestatus);
				holder.tv_orderformstatus = (TextView)convertView.findViewById(R.id.tv_orderformstatus);
				holder.tv_orderformmoney = (TextView)convertView.findViewById(R.id.tv_orderformmoney);
				holder.tv_orderformtime = (TextView)convertView.findViewById(R.id.tv_orderformtime);
				holder.tv_rechargestatus = (TextView)convertView.findViewById(R.id.tv_rechargestatus);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position < list.size()) {
				holder.clear();
				// The order-status indicator turns green for every order shown, whatever its
				// finish flag.
				holder.tv_orderformstatus.setBackgroundResource(R.drawable.green);
				final OilOrderform of = list.get(position);
				// The payment type is matched by substring against three payment labels to pick an
				// icon; text matching none keeps the icon set by clear().
				if(of.getTradetype().contains("微信")) {
					holder.iv_tradetype.setImageResource(R.drawable.pay_weixin);
				} else if(of.getTradetype().contains("支付宝")) {
					holder.iv_tradetype.setImageResource(R.drawable.pay_alipay);
				} else if(of.getTradetype().contains("银联")) {
					holder.iv_tradetype.setImageResource(R.drawable.pay_yinlian);
				}
				holder.tv_oilcardid.setText(of.getOilcardid());
				// Drops the first five characters of the time text, so a 16-character value shows
				// its last 11.
				holder.tv_orderformtime.setText(of.getOrderformtime().substring(5, of.getOrderformtime().length()));
				// A waiting status keeps both indicators gray, recharge success turns both green,
				// and payment success greens only the trade indicator. Recharge success is tested
				// first, so text containing both success phrases counts as recharged; other text
				// keeps the gray set by clear().
				if(of.getFinish_flag().contains("等待")){
					holder.tv_tradestatus.setBackgroundResource(R.drawable.gray);
					holder.tv_rechargestatus.setBackgroundResource(R.drawable.gray);
				} else if(of.getFinish_flag().contains("充值成功")){
					holder.tv_tradestatus.setBackgroundResource(R.drawable.green);
					holder.tv_rechargestatus.setBackgroundResource(R.drawable.green);
				}else if(of.getFinish_flag().contains("支付成功")){
					holder.tv_tradestatus.setBackgroundResource(R.drawable.green);
					holder.tv_rechargestatus.setBackgroundResource(R.drawable.gray);
				}
				holder.tv_orderformmoney.setText(of.getOrderformmoney());
			}
			return convertView;
		}
		
	}
}
