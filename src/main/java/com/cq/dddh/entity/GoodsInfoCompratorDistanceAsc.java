package com.cq.dddh.entity;

import java.util.Comparator;

/**
 * 货源根据距离，升序排序
 */
public class GoodsInfoCompratorDistanceAsc implements Comparator<GoodInfoBean>{

	/**
	 * Nearest first. Goods whose distance is null or not a number come last.
	 */
	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		return Float.compare(parseDistance(o1), parseDistance(o2));
	}

	private float parseDistance(GoodInfoBean o) {
		try {
			return Float.valueOf(o.getDistance());
		} catch (Exception e) {
			e.printStackTrace();
			return Float.NaN;
		}
	}

}
