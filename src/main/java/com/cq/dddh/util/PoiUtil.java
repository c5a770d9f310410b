/*
 * Wraps a Baidu PoiSearch so that one place suggestion can be turned into PoiBean entries, and can
 * also log a keyword search. poiDetailSearch is the path SuggestionUtil uses. With a uid it runs a
 * detail lookup that yields one bean; otherwise it runs a city keyword search that yields one bean
 * per returned POI. Either callback appends to the caller's shared list and increments the static
 * SuggestionUtil.resultCounty, and when that counter equals listSize it hands a copy of the list
 * to the listener. getPoiSearchByKeyword only prints its results to standard output.
 */
package com.cq.dddh.util;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiAddrInfo;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.listener.PoiGetDetailResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点详情检索
 */
public class PoiUtil 
{
	/**
	 * Created in the constructor. poiDetailSearch destroys it when its result arrives, while
	 * getPoiSearchByKeyword leaves it alive.
	 */
	private PoiSearch mPoiSearch = null;
	public PoiUtil(Context context)
	{
		// The Baidu SDK is initialized with the application context before the PoiSearch instance
		// is created on the next line.
		SDKInitializer.initialize(context.getApplicationContext()); 
		mPoiSearch = PoiSearch.newInstance();
	}
	
	/**
	 * 使用关键字在城市内查询地点
	 */
	public void getPoiSearchByKeyword(String city,String keyWord) 
	{
		// Results are only written to standard output; nothing is returned to the caller or
		// stored.
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener()
		{

			@Override
			public void onGetPoiResult(PoiResult poi) {
				List<PoiInfo> l = poi.getAllPoi();
				if(l!=null)
				{
					for(PoiInfo p : l)
					{
						
						System.out.println(p.address+"===="+p.name);
						
					}
				}
				
				
				List<PoiAddrInfo> lp = poi.getAllAddr();
				if(lp!=null)
				{
					for(PoiAddrInfo p:lp)
					{
						System.out.println(p.name+"-->"+p.address);
					}
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult res) {
				System.out.println(res.getAddress()+"<><><>"+res.getName());
			}
		});
		// Requests up to 100 results per page, and prints whatever boolean searchInCity returns
		// for the request.
		boolean f2 = mPoiSearch.searchInCity((new PoiCitySearchOption()).city(city).keyword(keyWord).pageCapacity(100));
		System.out.println("f2==="+f2);
	}
	
	/**
	 * 地点详情搜索
	 */
	public void poiDetailSearch(final String key,final String cityName,final int listSize,final String uid,final String district,final PoiGetDetailResultListener poiGetDetailResultListener,final List<PoiBean> poiList) {
		if (uid != null) 
		{
			PoiDetailSearchOption detailOption = new PoiDetailSearchOption()
					.poiUid(uid);
			mPoiSearch.searchPoiDetail(detailOption);
			mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener()
			{
				@Override
				public void onGetPoiResult(PoiResult poiResult) {
					
				}
				
				@Override
				public void onGetPoiDetailResult(PoiDetailResult detailResult) 
				{
					// Destroys the PoiSearch on the first detail result, so SuggestionUtil builds
					// a new PoiUtil for every suggestion.
					mPoiSearch.destroy();
					// Counts this finished lookup in the static counter shared with the other
					// pending lookups; SuggestionUtil resets it to 0 before each new batch.
					SuggestionUtil.resultCounty ++;
					PoiBean p = new PoiBean();
					String address = detailResult.getAddress();
					// Prefixes the district when the address is null or lacks it. District "D"
					// with address "A1" gives "DA1", an address already containing "D" stays as it
					// is, and a null address with a null district becomes an empty string.
					if (address == null || (address != null && district != null && address.indexOf(district) < 0)) {
						address = (district == null ? "" : district) + (address == null ? "" : address);
					}

					// 结果写入临时变量并返回主程序的临时变量中
					p.setName(detailResult.getName());
					p.setAddress(address);
					p.setPt(detailResult.getLocation());
					p.setDistrict(district);
					
					String tag = detailResult.getTag();
					if (tag != null && !"".equals(tag.trim())) {
						// 判断tag中是否有";"分号,有的话分号之前为类型,之后为tag
						if (tag.indexOf(";") > 0) {
							// A tag like "food;hotpot;x" yields type "food" and tag "hotpot". A
							// ';' at index 0 falls to the else branch and keeps the whole string
							// as the tag, and "food;" gives an empty tag because split with -1
							// keeps the trailing empty piece.
							p.setType(tag.split(";")[0]);
							// 写入tag
							p.setTag(tag.split(";", -1)[1]);
						} else {
							p.setTag(tag);
						}
					}
					poiList.add(p);
					// Only the callback that brings the counter to listSize delivers. It passes a
					// new ArrayList copy, so later clears of poiList do not empty the delivered
					// list.
					if (SuggestionUtil.resultCounty == listSize)
					{
						List<PoiBean> list = new ArrayList<PoiBean>();
						for (PoiBean pb : poiList)
						{
							list.add(pb);
						}
						poiGetDetailResultListener.onPoiGetDetailResultListener(list);
					}
				}
			});
		}
		else
		{
			PoiCitySearchOption cityPotion = new PoiCitySearchOption();
			cityPotion.city(cityName);
			cityPotion.keyword(key);
			mPoiSearch.searchInCity(cityPotion);
			mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
				@Override
				public void onGetPoiResult(PoiResult poiResult) {
					mPoiSearch.destroy();
					// A keyword search counts as one finished lookup however many POIs it returns.
					SuggestionUtil.resultCounty ++;
					List<PoiInfo> pl = poiResult.getAllPoi();
					if (pl != null) 
					{
						for (PoiInfo p : pl) 
						{
							// Each returned POI becomes a bean with name, merged address, district
							// and location, but no type or tag.
							PoiBean pb = new PoiBean();
							pb.setName(p.name);
							String address = p.address;
							if (address == null || (address != null && district != null && address.indexOf(district) < 0)) {
								address = (district == null ? "" : district) + (address == null ? "" : address);
							}
							pb.setAddress(address);
							pb.setDistrict(district);
							pb.setPt(p.location);
							poiList.add(pb);
						}
					}
					if (SuggestionUtil.resultCounty == listSize)
					{
						List<PoiBean> list = new ArrayList<PoiBean>();
						for (PoiBean pb : poiList)
						{
							list.add(pb);
						}
						poiGetDetailResultListener.onPoiGetDetailResultListener(list);
					}
				}
				@Override
				public void onGetPoiDetailResult(PoiDetailResult detailResult) {
					System.out.println("--------");
				}
			});
		}
	}

}
