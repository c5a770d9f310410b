/*
 * Sorts goods by price parsed as a float, cheapest first; a missing or unparsable price makes the
 * pair compare as equal.
 */
package com.cq.dddh.entity;

import java.util.Comparator;

/**
 * 货源根据运费升序排序
 * 
 */
public class GoodsInfoCompratorPriceAsc implements Comparator<GoodInfoBean>{

	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		int i=0;
		try {
			float p1 = Float.valueOf(o1.getPrice());
			float p2 = Float.valueOf(o2.getPrice());
			if(p1>p2) i = 1; 
			else if(p1<p2) i= -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return i;
	}
}
