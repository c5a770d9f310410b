package com.cq.dddh.entity;

import java.util.Comparator;

/**
 * 根据货源的距离进行降序排序
 */
public class GoodsInfoCompratorDistanceDesc implements Comparator<GoodInfoBean>{

	/**
	 * Farthest first. If either distance is null or not a number, the pair compares as equal.
	 */
	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		int i=0;
		try {
			float d1 = Float.valueOf(o1.getDistance());
			float d2 = Float.valueOf(o2.getDistance());
			if(d1>d2) i = -1;
			else if(d1<d2) i=1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return i;
	}
}
