/*
 * Builds flat lists of TreeBean nodes (id, parent id, label) for a tree view, with 0 as the parent
 * of top-level nodes. initPointDatas gives each company point one child holding its address and
 * phone. initLineDatas first groups company lines into deduplicated province, city and county
 * lists, then emits them nested. queryChildrenTreeNode appends one level of children read from
 * CountyAddressDB to a list the caller owns. Child ids are offset by 10000 or 100000 to keep them
 * apart from parent ids.
 */
package com.cq.dddh.util;

import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CompanyLineBean;
import com.cq.dddh.bean.CompanyPointBean;
import com.cq.dddh.bean.TreeBean;
import com.cq.dddh.db.CountyAddressDB;

import java.util.ArrayList;
import java.util.List;

public class TreeUtil {
	public static List<TreeBean> initPointDatas(ArrayList<CompanyPointBean> cpList){
		List<TreeBean> pointDatas = new ArrayList<TreeBean>();
		for(int i=1;i<=cpList.size();i++)
		{
			CompanyPointBean cp = cpList.get(i-1);
			pointDatas.add(new TreeBean(i, 0, cp.getPointname()));
			// The child id is i + 10000 under parent i, so the third point yields node 3 and child
			// 10003. Ids stay distinct while there are at most 10000 points.
			pointDatas.add(new TreeBean(i+1*10000, i, cp.getAddress()+"("+cp.getLinkphone()+")"));
		}
		return pointDatas;
	}
	
	public static List<TreeBean> initLineDatas(ArrayList<CompanyLineBean> lineList){
		List<TreeBean> lineDatas = new ArrayList<TreeBean>();
		List<AddressBean> provinceList = new ArrayList<AddressBean>();
		List<AddressBean> cityList = new ArrayList<AddressBean>();
		List<AddressBean> countyList = new ArrayList<AddressBean>();
		
		for(CompanyLineBean line:lineList)
		{
			boolean cunzai = false;
			for(AddressBean a:provinceList)
			{
				if(a.getAddress().equals(line.getProvinceName())){
					cunzai = true;
					break;
				}
			}
			if(!cunzai)
			{
				AddressBean ab = new AddressBean();
				ab.setAddress(line.getProvinceName());
				ab.setUpName("中国");
				provinceList.add(ab);
			}
			if("全国".equals(line.getProvinceName())){
				break;
			}
			
			cunzai = false;
			for(AddressBean a:cityList)
			{
				// A city named 全国 is stored as 全 plus the province name, so the duplicate check
				// builds that same key before comparing.
				if(a.getAddress().equals("全国".equals(line.getCityName()) ? "全" + line.getProvinceName() : line.getCityName())){
					cunzai = true;
					break;
				}
			}
			if(!cunzai)
			{
				AddressBean ab = new AddressBean();
				if(!"全国".equals(line.getProvinceName()) && "全国".equals(line.getCityName())){
					ab.setAddress("全" + line.getProvinceName());
				}else{
					ab.setAddress(line.getCityName());
				}
				ab.setUpName(line.getProvinceName());
				cityList.add(ab);
			}
			
			cunzai = false;
			for(AddressBean a:countyList)
			{
				if(a.getAddress().equals("全国".equals(line.getCountyName()) ? "全" + line.getCityName() : line.getCountyName())){
					cunzai = true;
					break;
				}
			}
			if(!cunzai)
			{
				AddressBean ab = new AddressBean();
				// A county of 全国 becomes 全 plus the city name only when province and city are both
				// concrete. Otherwise that county is skipped and the line adds no county node.
				if(!"全国".equals(line.getProvinceName()) && !"全国".equals(line.getCityName()) && "全国".equals(line.getCountyName())){
					ab.setAddress("全" + line.getCityName());
				}else{
					if("全国".equals(line.getCountyName()))
					{
						continue;
					}
					ab.setAddress(line.getCountyName());
				}
				ab.setUpName(line.getCityName());
				countyList.add(ab);
			}
		}
		
		for(int i=1;i<=provinceList.size();i++)
		{
			AddressBean province = provinceList.get(i-1);
			lineDatas.add(new TreeBean(i, 0, province.getAddress()));
			for(int j=1;j<=cityList.size();j++)
			{
				AddressBean city = cityList.get(j-1);
				// Cities attach to a province by matching upName to the province label; the
				// provinces' upName 中国 is not read here. Counties nest the same way, with id k +
				// 100000 under parent j + 10000, built from their list positions.
				if(city.getUpName().equals(province.getAddress()))
				{
					lineDatas.add(new TreeBean(j+1*10000, i, city.getAddress()));
					for(int k=1;k<=countyList.size();k++)
					{
						AddressBean county = countyList.get(k-1);
						if(county.getUpName().equals(city.getAddress()))
						{
							lineDatas.add(new TreeBean(k+10*10000, j+1*10000, county.getAddress()));
						}
					}
				}
				
			}
		}
		
		return lineDatas;
	}
	
	public static void queryChildrenTreeNode(int upId,int level,CountyAddressDB caDB,List<TreeBean> lineDatas)
	{
		List<AddressBean> abList = caDB.queryAllAdressForGroup(upId, level, false);
		if(abList!=null)
		{
			for(AddressBean ab:abList)
			{
				// Each row keeps its database id. Rows under upId 0 get parent 1 instead of 0, and
				// a null result adds nothing.
				lineDatas.add(new TreeBean(ab.getId(),upId==0?1:upId, ab.getAddress()));
			}
		}else
		{
			return;
		}
	}
}
