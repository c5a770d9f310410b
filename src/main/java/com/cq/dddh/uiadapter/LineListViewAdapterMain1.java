/*
 * Shows a two-level list: each row has a heading taken from a single-entry map and a grid of the
 * CountyBean names stored under that key. getView builds a new inner LineCityGridViewAdapter for
 * every row it binds, so each grid works only on its own row's list. setList swaps the whole
 * backing list, and the grids change only when their rows are rebuilt.
 */
package com.cq.dddh.uiadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cq.dddh.R;
import com.cq.dddh.bean.CountyBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LineListViewAdapterMain1 extends BaseAdapter{
	//城市适配器
	private Context myContext;
	//全部的list
	private List<Map<String, List<CountyBean>>> list;
	public LineListViewAdapterMain1(Context context,List<Map<String, List<CountyBean>>> list){
		this.myContext=context;
		this.list=list;
	}
	
	public List<Map<String, List<CountyBean>>> getList() {
		return list;
	}

	public void setList(List<Map<String, List<CountyBean>>> list) {
		this.list = list;
	}



	@Override
	public int getCount() {
		//显示的行数
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so callers cannot get a row's map through the
		// adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, List<CountyBean>> map=list.get(position);
		String key="";
		List<CountyBean> countryList=new ArrayList<CountyBean>();
		// Each map is read as holding one entry; if there are several, the last one iterated wins,
		// and if there are none the heading is empty and the grid has no cells.
		for(String k:map.keySet()){
			key=k;
			countryList=map.get(k);
		}
		// A new row is inflated on every call, ignoring convertView, so the grid and its adapter
		// are always built fresh for this position.
		convertView=LayoutInflater.from(myContext).inflate(R.layout.only_textview_line, null);
		TextView onlyTv=(TextView) convertView.findViewById(R.id.only_tv);
		onlyTv.setText(key);
		GridView line_citygridview=(GridView) convertView.findViewById(R.id.line_citygridview);
		LineCityGridViewAdapter lineCityGridViewAdapter=new LineCityGridViewAdapter(myContext, countryList);
		line_citygridview.setAdapter(lineCityGridViewAdapter);
		return convertView;
	}
	
	/**
	 * Grid adapter for one row's county list; each cell shows one county name and is inflated
	 * fresh on every call.
	 */
	class LineCityGridViewAdapter  extends BaseAdapter{
		private CountyBean testBean1;
		private CountyBean testBean2;
		
		private Context context;
		private List<CountyBean> countryList;
		public LineCityGridViewAdapter(Context context,List<CountyBean> countryList){
			this.context=context;
			this.countryList=countryList;
		}
		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public List<CountyBean> getCountryList() {
			return countryList;
		}

		public void setCountryList(List<CountyBean> countryList) {
			this.countryList = countryList;
		}

		@Override
		public int getCount() {
			return countryList.size();
		}

		@Override
		public Object getItem(int position) {
			return countryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			CountyBean cb=countryList.get(position);			
			convertview=LayoutInflater.from(context).inflate(R.layout.only_textview_line_citylist, null);
			TextView onlyTv=(TextView) convertview.findViewById(R.id.only_tv);
			onlyTv.setText(cb.getCountyName());
			return convertview;
		}
		
	}
	
}
