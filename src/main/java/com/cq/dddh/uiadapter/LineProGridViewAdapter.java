/*
 * Drives a grid of CountyBean names for picking a place at one of three levels, chosen by type,
 * and highlights the cell matching the current selection. Each call sizes the cell from the screen
 * width, shortens long names, then applies that level's highlight rule. The current and
 * already-chosen beans are fixed at construction; only the list can be replaced later through
 * setCountyList.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.CountyBean;
import com.cq.dddh.util.ScreenUtils;

import java.util.List;

public class LineProGridViewAdapter extends BaseAdapter{
	private Context myContext;
	private List<CountyBean> countyList;
	private CountyBean provinceBean,cityBean,countyBean;//当前选中的
	private CountyBean temp_provinceBean,temp_cityBean;//当前已经选好的
	private int type;//表示correspond 1:省，2：市，3：区
	
	public List<CountyBean> getCountyList() {
		return countyList;
	}

	public void setCountyList(List<CountyBean> countyList) {
		this.countyList = countyList;
	}

	public LineProGridViewAdapter(Context context,List<CountyBean> countyList,CountyBean provinceBean,CountyBean temp_provinceBean,CountyBean cityBean,CountyBean temp_cityBean,CountyBean countyBean,int type){
		this.myContext=context;
		this.countyList=countyList;
		this.provinceBean=provinceBean;
		this.cityBean=cityBean;
		this.countyBean=countyBean;
		this.temp_cityBean=temp_cityBean;
		this.temp_provinceBean = temp_provinceBean;
		this.type=type;
	}
	@Override
	public int getCount() {
		return countyList.size();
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
		CountyBean county=countyList.get(position);
		// Each cell is inflated fresh, so the highlight is only ever added and never needs undoing
		// on a cell that does not match.
		convertView=LayoutInflater.from(myContext).inflate(R.layout.only_textview_up, null);
		int mWindowWidth = ScreenUtils.getScreenWidth(myContext);

		// Cells are a quarter of the screen wide and a sixth tall, e.g. a 1080-pixel-wide screen
		// gives 270 by 180.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mWindowWidth/4, mWindowWidth/6));
		TextView onlyTv=(TextView) convertView.findViewById(R.id.only_tv);
		String name=county.getCountyName();
		// Names over 8 characters keep their first 7 plus "..", so a 10-character name becomes 9
		// characters.
		if(name.length()>8){//如果长度大于8
			name=name.substring(0,7)+"..";
		}
		onlyTv.setText(name);
		switch(type){
		case 1://表示核对省
			if(county.getCountyId()==provinceBean.getCountyId()){
				convertView.setBackgroundResource(R.drawable.corner5);
				((TextView) convertView).setTextColor(Color.parseColor("#009FE9"));
			}
			break;
		case 2:
			// A city is highlighted only when province and city ids are non-zero and the current
			// province equals the already-chosen one, so a city id left from another province is
			// not marked.
			if(county.getCountyId()==cityBean.getCountyId() && provinceBean.getCountyId()!=0 && cityBean.getCountyId()!=0 && provinceBean.getCountyId() == temp_provinceBean.getCountyId()){
				convertView.setBackgroundResource(R.drawable.corner5);
				((TextView) convertView).setTextColor(Color.parseColor("#009FE9"));
			}
			break;
		case 3:
			// A county needs all three ids non-zero and the current city equal to the
			// already-chosen city.
			if(county.getCountyId()==countyBean.getCountyId() && provinceBean.getCountyId()!=0 && cityBean.getCountyId()!=0 && countyBean.getCountyId()!=0 && cityBean.getCountyId() == temp_cityBean.getCountyId()){
				convertView.setBackgroundResource(R.drawable.corner5);
				((TextView) convertView).setTextColor(Color.parseColor("#009FE9"));
			}
			break;
		}
		return convertView;
	}

}
