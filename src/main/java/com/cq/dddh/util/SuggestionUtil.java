/*
 * Turns a typed keyword into a list of PoiBean places. getSuggestionInfoByKeyword clears the list,
 * resets the shared counter and asks Baidu for suggestions. For each suggestion with a key it
 * starts a PoiUtil lookup that appends to poiList, and the lookup that brings the counter to the
 * suggestion count hands the collected list to the listener.
 */
package com.cq.dddh.util;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.cq.dddh.bean.PoiBean;
import com.cq.dddh.listener.PoiGetDetailResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点输入提示工具类
 */
public class SuggestionUtil 
{
	private SuggestionSearch mSuggestionSearch = null;
	private PoiUtil poiUtil = null;
	private Context context;
	
	/**
	 * Number of finished PoiUtil lookups in the current batch. It is static, so every instance and
	 * every PoiUtil callback shares it.
	 */
	public static int resultCounty = 0;
	/**
	 * Filled by the PoiUtil callbacks. The empty-result paths hand this very list to the listener,
	 * while a completed batch hands over a copy.
	 */
	public List<PoiBean> poiList;
	
	public SuggestionUtil(final Context contex)
	{
		context = contex;
		SDKInitializer.initialize(context.getApplicationContext()); 
		poiList = new ArrayList<PoiBean>();
	}
	/**
	 * 通过关键字获取联想地址信息
	 */
	public void getSuggestionInfoByKeyword(final String cityName, String keyword , final Context contex,final PoiGetDetailResultListener poiGetDetailResultListener) 
	{
		poiList.clear();
		resultCounty = 0;
		if (mSuggestionSearch != null)
		{
			// Only one suggestion search is kept per instance; the previous one is destroyed
			// before the new one is created.
			mSuggestionSearch.destroy();
		}
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {

			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list reports the empty list to the listener.
				if (res == null || res.getAllSuggestions() == null) 
				{
					poiGetDetailResultListener.onPoiGetDetailResultListener(poiList);
					return;
				}
				List<SuggestionResult.SuggestionInfo> infoList = res.getAllSuggestions();
				if (infoList == null || infoList.isEmpty())
				{
					poiGetDetailResultListener.onPoiGetDetailResultListener(poiList);
				}else 
				{
					for (int i = 0 ; i < infoList.size(); i++) 
					{
						SuggestionResult.SuggestionInfo info = infoList.get(i);
						if (info.key != null)
						{
							poiUtil = new PoiUtil(contex);
							// listSize is the size of the whole suggestion list. The lookup runs a
							// detail search when the uid is present, otherwise a keyword search in
							// cityName.
							poiUtil.poiDetailSearch(info.key, cityName, infoList.size(),info.uid,info.district,poiGetDetailResultListener,poiList);
						}
					}
				}
			}
		});
		mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keyword).city(cityName));
	}
}
