/*
 * Turns county records into CountyBean lists and renders grouped county lists as styled text for
 * display. getCountyBeanFromStringMap converts the loosely typed maps from Gson-parsed data. The
 * two buildStr methods group counties under their parent city: one looks parent names up in
 * CountyAddressDB, the other takes them from each bean's upCountyName. Both then write each city
 * followed by its counties in blue brackets, separated by 、, and pass the markup to Html.fromHtml.
 */
package com.cq.dddh.util;

import android.text.Html;
import android.text.Spanned;

import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CountyBean;
import com.cq.dddh.db.CountyAddressDB;
import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线工具类
 * */
public class LineUtils {
	
	/**
	 * 从原始 StringMap 数据拼装成CountyBean
	 *  不含城市bean中需要的地址
	 * */
	public static List<CountyBean> getCountyBeanFromStringMap(List<StringMap<Object>> strMapList) {
		/**
		 * 得到返回结果
		 * */
		List<CountyBean> list = new ArrayList<CountyBean>();
		// A null input yields an empty list, never null.
		if(strMapList == null) {
			return list;
		}else{
			for(Object obj : strMapList) {
				StringMap<Object> sm = (StringMap<Object>)obj;
				// A null element stops the loop and returns the beans built so far; later elements
				// are not read.
				if(sm == null) return list;
				String countyId = sm.get("countyId").toString();
				if("".equals(countyId)) {
					countyId = "0";
				}
				String countyName = sm.get("countyName").toString();
				String upCountyId = sm.get("upCountyId").toString();
				if("".equals(upCountyId)) {
					upCountyId = "0";
				}
				String upCountyName = sm.get("upCountyName").toString();
				// Ids are parsed as double and truncated, so "12.0" gives 12. An empty id was
				// replaced by "0" above because Double.valueOf rejects an empty string.
				CountyBean cb = new CountyBean(Double.valueOf(countyId).intValue(), countyName, Double.valueOf(upCountyId).intValue(), 
						upCountyName);
				list.add(cb);
			}
			return list;
		}
	}
	
	/**
	 * 根据区县集合构建显示字符串
	 * @param addrList
	 * 	区县集合
	 * @param  caDB
	    CountyAddressDB 
	 * @return Spanned
	 * */
	public static Spanned buildStrFromCountyList(List<AddressBean> addrList , CountyAddressDB caDB) {
		// Stays null when addrList is null; an empty list gives the result of Html.fromHtml on an
		// empty string.
		Spanned resultSpan = null;
		if(addrList != null) {
			List<AddressBean> cityList = new ArrayList<AddressBean>();// 放城市
			for(AddressBean cb : addrList) {
				boolean flag = false;
				// Builds a distinct list of parent cities in first-seen order; a county's parent
				// is looked up only the first time its upId appears.
				for(AddressBean city : cityList) {
					if(cb.getUpId() == city.getId()) {
						flag = true;
						break;
					}
				}
				if(flag == false) {
					//查询城市名称
					AddressBean ab = caDB.findCountyAddressById(cb.getUpId());
					// The city entry keeps only id and name; -1 and "" fill the parent fields,
					// which this method does not read.
					cityList.add(new AddressBean(ab.getId(), ab.getAddress(), -1, ""));
				}
			}
			//遍历出区县
			String str = "";
			for(AddressBean city : cityList) {
				str += city.getAddress();
				//下面拼装区县
				str += "<font color=\"#009FE9\">（";
				// Each city lists every county whose upId matches, in input order; for counties A
				// and B under X the block reads X（A、B）, with the bracketed part in #009FE9.
				for(AddressBean county : addrList) {
					if(city.getId() == county.getUpId()) {
						str += county.getAddress();
						str += "、";
					}
				}
				// Each city was added because of at least one county, so at least one 、 was
				// appended, and this cut removes the last one.
				str = str.substring(0, str.length() - 1);
				str += "）</font><br/>";
			}
			//去掉末尾一个字符
			if(cityList.size() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			resultSpan = Html.fromHtml(str);
		}
		return resultSpan;
	}
	
	/**
	 * 根据区县集合构建显示字符串
	 * @param cList
	 * 	区县集合
	 * @return Spanned
	 * */
	public static Spanned buildStrFromCountyList2(List<CountyBean> cList) {
		// Same layout as buildStrFromCountyList, but city names come from each county's
		// upCountyName, so no database lookup is made; the name shown is that of the first county
		// seen for a parent id.
		Spanned resultSpan = null;
		if(cList != null) {
			List<CountyBean> cityList = new ArrayList<CountyBean>();// 放城市
			for(CountyBean cb : cList) {
				boolean flag = false;
				for(CountyBean city : cityList) {
					if(cb.getUpCountyId() == city.getCountyId()) {
						flag = true;
						break;
					}
				}
				if(flag == false) {
					//城市名称直接取自区县的上级名称
					cityList.add(new CountyBean(cb.getUpCountyId(), cb.getUpCountyName(), -1));
				}
			}
			//遍历出区县
			String str = "";
			for(CountyBean city : cityList) {
				str += city.getCountyName();
				//下面拼装区县
				str += "<font color=\"#009FE9\">（";
				for(CountyBean county : cList) {
					if(city.getCountyId() == county.getUpCountyId()) {
						str += county.getCountyName();
						str += "、";
					}
				}
				str = str.substring(0, str.length() - 1);
				str += "）</font><br/>";
			}
			//去掉末尾一个字符
			if(cityList.size() > 0) {
				str = str.substring(0, str.length() - 1);
			}
			resultSpan = Html.fromHtml(str);
		}
		return resultSpan;
	}
}
