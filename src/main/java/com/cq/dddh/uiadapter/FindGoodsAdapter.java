/*
 * Binds GoodInfoBean records to rows of the item_goodsinfo layout, inflating each row once and
 * reusing it through a Holder kept in the view's tag. Each bind fills the publisher, time, route,
 * goods and amount fields, builds a combined remark line, formats the distance and price, and tags
 * the row's button with its position. Button clicks go through this adapter's onClick to the
 * GoodsItemButtonClick given to the constructor.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.util.LogHelper;

import java.text.DecimalFormat;
import java.util.List;

public class FindGoodsAdapter extends BaseAdapter implements View.OnClickListener{
	private List<GoodInfoBean> list;
	private LayoutInflater inflater;
	private Context context;
	private GoodsItemButtonClick goodsItemButtonClick;
	public FindGoodsAdapter(Context context, List<GoodInfoBean> list,GoodsItemButtonClick itemButtonClick) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.goodsItemButtonClick=itemButtonClick;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView publisherName;
		TextView releaseTime;
		TextView distance;
		TextView startCT;
		TextView startAddress;
		TextView endCT;
		TextView endAddress;
		TextView goodsName;
		TextView amount;
		TextView unit;
		TextView remark;
		TextView goodsType;
		TextView carType;
		Button itemButton;
		TextView price;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_goodsinfo, parent, false);
			holder.publisherName = (TextView) convertView.findViewById(R.id.publisher_name);
			holder.releaseTime= (TextView) convertView.findViewById(R.id.release_time);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.startCT= (TextView) convertView.findViewById(R.id.begin_ct);
			holder.endCT = (TextView) convertView.findViewById(R.id.end_ct);
			holder.startAddress= (TextView) convertView.findViewById(R.id.begin_address);
			holder.endAddress = (TextView) convertView.findViewById(R.id.end_address);
			holder.goodsName= (TextView) convertView.findViewById(R.id.goodsname);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.remark=(TextView) convertView.findViewById(R.id.remark);
			holder.price=(TextView) convertView.findViewById(R.id.price);
			holder.itemButton=(Button) convertView.findViewById(R.id.item_button);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		if(position < list.size()){ 
			GoodInfoBean goods = list.get(position);
			// The button text is reset on every bind, so a recycled row always shows "抢".
			holder.itemButton.setText("抢");
			holder.itemButton.setTag(position);
			LogHelper.d("FindGoodsAdapter", "这里是这个list中第几项:"+position);
			holder.itemButton.setOnClickListener(this);
			holder.publisherName.setText(goods.getPublisherName());
			holder.releaseTime.setText(goods.getReleaseTime());
			
			holder.startCT.setText(goods.getBegin_county()+"-"+goods.getBegin_town());
			// An empty start or end address hides its view; the VISIBLE branch is needed because
			// an earlier bind may have hidden this recycled row's view.
			if(TextUtils.isEmpty(goods.getBegin_address())){
				holder.startAddress.setVisibility(View.GONE);
			}else{
				holder.startAddress.setVisibility(View.VISIBLE);
				holder.startAddress.setText(goods.getBegin_address());
			}
			if(TextUtils.isEmpty(goods.getEnd_address())){
				holder.endAddress.setVisibility(View.GONE);
			}else{
				holder.endAddress.setVisibility(View.VISIBLE);
				holder.endAddress.setText(goods.getEnd_address());
			}
			holder.endCT.setText(goods.getEnd_county()+"-"+goods.getEnd_town());
			holder.goodsName.setText(goods.getGoodsName());
			// Amount and unit are joined with no separator, e.g. amount 5 and unit "t" give "5t".
			holder.amount.setText(goods.getAmount()+goods.getUnit());
			// The remark is built from up to three parts, and each later part adds a full-width
			// comma first whether or not earlier parts exist, e.g. no goods type and car type "X"
			// gives "，需求车型-X".
			String remarkString="";
			if(!TextUtils.isEmpty(goods.getGoodsType())){
				remarkString+="货物类型-"+goods.getGoodsType();
				
			}
			if(!TextUtils.isEmpty(goods.getCarType())){
				remarkString+="，"+"需求车型-"+goods.getCarType();
			}
			if(!TextUtils.isEmpty(goods.getRemark())){
				remarkString+="，"+goods.getRemark();
			}
			holder.remark.setText(remarkString);
			// The distance string must parse as an int for this check; values at or above 20000000
			// show "不详" instead of a number.
			if(!TextUtils.isEmpty(goods.getDistance())){
				if(Integer.valueOf(goods.getDistance())>=20000000){
                    holder.distance.setText("不详");
                }else{
                	// Other values are divided by 1000 and shown with two decimals, e.g. "1500"
                	// gives 1.5 and displays "1.50"; the pattern keeps at least one integer digit.
                	Float distancef=Float.valueOf(goods.getDistance())/1000;
     				DecimalFormat decimalFormat=new DecimalFormat("##0.00");
                	holder.distance.setText(decimalFormat.format(distancef));
                }
			}else{
				// Clearing the text keeps a recycled row from showing the previous item's
				// distance.
				holder.distance.setText("");
			}
			// A price of 0 shows "面议" instead of a number; any other price is shown as is.
			if(goods.getPrice()==0){
				holder.price.setText("面议");
			}else{
			holder.price.setText(goods.getPrice()+"");
			}
			
		}
		return convertView;
	}
	public interface GoodsItemButtonClick
	{
		public void goodsItemButtonClick(View view);
	}
	/**
	 * Passes the pressed button to the callback; its tag holds the row position set in getView.
	 */
	@Override
	public void onClick(View v) {
		goodsItemButtonClick.goodsItemButtonClick(v);
		
	}

}
