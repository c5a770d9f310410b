package com.cq.dddh.entity;

import java.util.Comparator;

/**
 * 货源根据距离，升序排序
 */
public class GoodsInfoCompratorDistanceAsc implements Comparator<GoodInfoBean>{

	/**
	 * Nearest first. If either distance is null or not a number, the pair compares as equal.
	 */
	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		int i=0;
		try {
			float d1 = Float.valueOf(o1.getDistance());
			float d2 = Float.valueOf(o2.getDistance());
			if(d1>d2) i = 1;
			else if(d1<d2) i=-1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return i;
	}

}
