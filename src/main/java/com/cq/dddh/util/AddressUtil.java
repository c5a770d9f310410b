/*
 * Builds a three-level province, city and county tree from a flat list of county records. Each
 * record carries its parent city id and name and its grandparent province id and name. A first
 * pass creates one province node and one city node per distinct id, and keeps the input beans
 * themselves as county nodes. A second pass links counties to cities and cities to provinces
 * through setChildrenList, and only the province list is returned.
 */
package com.cq.dddh.util;

import com.cq.dddh.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class AddressUtil {
	
	/**
	 * For counties A and B with upId 10 and county C with upId 20, all with upUpId 1, the result
	 * is one province 1 whose children are city 10 (A, B) and city 20 (C). Lists keep the order in
	 * which ids first appear.
	 */
	public static  List<AddressBean> buildProvinceCityCounty(List<AddressBean> saveCbList){
		//拼装成一个用于展示的列表
		List<AddressBean> provinceList = new ArrayList<AddressBean>();
		List<AddressBean> cityList = new ArrayList<AddressBean>();
		List<AddressBean> countyList = new ArrayList<AddressBean>();
		for(AddressBean addressBean: saveCbList)
		{
			//判断省份是否存在，不存在则添加至集合
			boolean cunzai1 = false;
			for(AddressBean a : provinceList)
			{
				if(a.getId() == addressBean.getUpUpId()){
					cunzai1 = true;
					break;
				}
			}
			if(!cunzai1){
				AddressBean ab = new AddressBean();
				ab.setId(addressBean.getUpUpId());
				ab.setAddress(addressBean.getUpUpName());
				ab.setUpName("中国");
				ab.setUpId(0);
				ab.setLevel(1);
				provinceList.add(ab);
			}
			//判断城市是否存在，不存在则添加至集合
			boolean cunzai2 = false;
			for(AddressBean a : cityList)
			{
				if(a.getId() == addressBean.getUpId()){
					cunzai2 = true;
					break;
				}
			}
			if(!cunzai2){
				AddressBean ab = new AddressBean();
				ab.setId(addressBean.getUpId());
				ab.setAddress(addressBean.getUpName());
				ab.setUpId(addressBean.getUpUpId());
				ab.setUpName(addressBean.getUpUpName());
				ab.setLevel(2);
				cityList.add(ab);
			}
			countyList.add(addressBean);
		}
		
		for(AddressBean province : provinceList ){		
			List<AddressBean> childrenList = new ArrayList<AddressBean>();
			for(AddressBean city :  cityList){
				List<AddressBean> childrenChildrenList = new ArrayList<AddressBean>();
				for(AddressBean county : countyList){
					if(county.getUpId() == city.getId()){
						childrenChildrenList.add(county);
					}
				}
				city.setChildrenList(childrenChildrenList);
				
				if(city.getUpId() == province.getId()){
					// Cities with a null or empty name are left out of the province's children,
					// but their county lists are still filled.
					if(city!=null&&city.getAddress()!=null&&!"".equals(city.getAddress()))
						childrenList.add(city);
				}
			}
			province.setChildrenList(childrenList);
		}
		return provinceList;
	}
}
