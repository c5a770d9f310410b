/*
 * Binds a list of CarInfoBean records to rows of the item_find_car layout and routes two kinds of
 * row clicks. getView inflates a row once, caches its child views in a Holder stored as the view's
 * tag, and rebinds those cached views each time the row is reused. The row's button carries its
 * position as a tag and reports clicks through this adapter's onClick to the CarItemButtonClick
 * given to the constructor. The map label instead starts CarMapActivity directly, passing the
 * car's details as intent extras.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.entity.CarInfoBean;
import com.cq.dddh.ui.CarMapActivity;

import java.util.List;

public class FindCarListAdapter extends BaseAdapter implements View.OnClickListener{
	private List<CarInfoBean> list;
	private LayoutInflater inflater;
	private CarItemButtonClick carItemButtonClick;
	private Context context;
	/**
	 * The list is kept by plain assignment, not copied, so later edits the caller makes to it are
	 * what getCount and getView read.
	 */
	public FindCarListAdapter(Context context, List<CarInfoBean> list,CarItemButtonClick itemButtonClick) {
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.carItemButtonClick=itemButtonClick;
	}
	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or a position past the end returns null instead of throwing.
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class Holder {
		TextView carNums;
		TextView residentLocation;
		TextView carType;
		TextView carWeighting;
		TextView carLength;
		TextView carSeable;
		TextView carColor;
		TextView carDriving;
		TextView carPermit;
		TextView carPolicy;
		TextView carOwner;
		TextView remark;
		Button itemButton;
		TextView tv_openmap;
		
	}

	/**
	 * Silences the warning for Resources.getColor(int), which colours the three flag labels below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Passing parent with attachToRoot false lets the row take its layout params from the
			// parent without being added to it here.
			convertView = inflater.inflate(R.layout.item_find_car, parent, false);
			holder.carNums = (TextView) convertView.findViewById(R.id.car_nums);
			holder.residentLocation = (TextView) convertView.findViewById(R.id.car_location);
			holder.carType = (TextView) convertView.findViewById(R.id.car_type);
			holder.carWeighting = (TextView) convertView.findViewById(R.id.car_weighing);
			holder.carLength = (TextView) convertView.findViewById(R.id.car_length);
			holder.carSeable = (TextView) convertView.findViewById(R.id.car_seable);
			holder.carColor=(TextView) convertView.findViewById(R.id.car_color);
			holder.carDriving=(TextView) convertView.findViewById(R.id.car_driving);
			holder.carPermit=(TextView) convertView.findViewById(R.id.car_permit);
			holder.carPolicy=(TextView) convertView.findViewById(R.id.car_policy);
			holder.itemButton=(Button) convertView.findViewById(R.id.item_button);
			holder.carOwner=(TextView) convertView.findViewById(R.id.car_owner);
			holder.remark=(TextView) convertView.findViewById(R.id.remark);
			holder.tv_openmap=(TextView) convertView.findViewById(R.id.tv_openmap);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		// Only positions inside the current list are bound; otherwise the recycled view is
		// returned showing whatever it last held.
		if(position < list.size()){ 
			final CarInfoBean car = list.get(position);
			// Every row shares this adapter as its listener, so the position tag is the only
			// row-specific data the click passes on.
			holder.itemButton.setTag(position);
			holder.itemButton.setOnClickListener(this);
			holder.carNums.setText(car.getCarNums());
			// County and town are joined by a dash, e.g. county "A" and town "B" show as "A-B".
			holder.residentLocation.setText(car.getResidentCounty()+"-"+car.getResidentTonw());
			holder.carType.setText(car.getCarType());
			holder.carWeighting.setText(car.getCarWeighing());
			holder.carLength.setText(car.getCarLength());
			holder.carSeable.setText(car.getBrand());
			holder.carColor.setText(car.getColor());
			// Each of the three flags sets both background and text colour in both branches;
			// because rows are recycled, dropping an else branch would leave a previous car's blue
			// styling on a row whose flag is false.
			if(car.getHasDriving()){
				holder.carDriving.setBackgroundResource(R.drawable.textview_blue_stroke);
				holder.carDriving.setTextColor(context.getResources().getColor(R.color.navigation_blue));
			}else{
				holder.carDriving.setBackgroundResource(R.drawable.textview_grey_stroke);
				holder.carDriving.setTextColor(context.getResources().getColor(R.color.testcolor_grey));
			}
			if(car.getHasPermit()){
				holder.carPermit.setBackgroundResource(R.drawable.textview_blue_stroke);
				holder.carPermit.setTextColor(context.getResources().getColor(R.color.navigation_blue));
			}else{
				holder.carPermit.setBackgroundResource(R.drawable.textview_grey_stroke);
				holder.carPermit.setTextColor(context.getResources().getColor(R.color.testcolor_grey));
			}
			if(car.getHasPolicy()){
				holder.carPolicy.setBackgroundResource(R.drawable.textview_blue_stroke);
				holder.carPolicy.setTextColor(context.getResources().getColor(R.color.navigation_blue));
			}else{
				holder.carPolicy.setBackgroundResource(R.drawable.textview_grey_stroke);
				holder.carPolicy.setTextColor(context.getResources().getColor(R.color.testcolor_grey));
			}
			holder.remark.setText(car.getRemark());
			holder.carOwner.setText(car.getOwnerName());
			// A new listener is set on every bind; the map screen gets the row's car and owner.
			holder.tv_openmap.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// car is final, so this listener keeps the bean from the bind that created it
					// and sends its lat, lng, car number, type, update time, phone and owner name.
					Intent it=new Intent(context, CarMapActivity.class);
					it.putExtra("lat", car.getLat()).putExtra("lng", car.getLng()).putExtra("car", car.getCarNums())
							.putExtra("carType", car.getCarType()).putExtra("upTime", car.getUpTime())
							.putExtra("phone", car.getPhone()).putExtra("ownerName", car.getOwnerName());
					context.startActivity(it);
				}
			});
		}
		return convertView;
	}
	public interface CarItemButtonClick
	{
		public void carItemButtonClick(View view);
	}
	/**
	 * Forwards each item-button click unchanged; the view passed on is the button, whose tag holds
	 * the row position.
	 */
	@Override
	public void onClick(View v) {
		carItemButtonClick.carItemButtonClick(v);
		
	}

}
