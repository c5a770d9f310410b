package com.cq.dddh.entity;

import java.util.Comparator;

/**
 * 根据货源的距离进行降序排序
 */
public class GoodsInfoCompratorDistanceDesc implements Comparator<GoodInfoBean>{

	/**
	 * Farthest first. Goods whose distance is null or not a number come last.
	 */
	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		return Float.compare(parseDistance(o2), parseDistance(o1));
	}

	private float parseDistance(GoodInfoBean o) {
		try {
			return Float.valueOf(o.getDistance());
		} catch (Exception e) {
			e.printStackTrace();
			return Float.NEGATIVE_INFINITY;
		}
	}
}
