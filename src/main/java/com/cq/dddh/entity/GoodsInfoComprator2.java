/*
 * Orders goods by release time, newest first, and puts goods without a time after those that have
 * one.
 */
package com.cq.dddh.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * 货源排序
 * 
 */
public class GoodsInfoComprator2 implements Comparator<GoodInfoBean> {

	@Override
	public int compare(GoodInfoBean o1, GoodInfoBean o2) {
		int i = 0;
		SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String o1RelaseTime = o1.getReleaseTime();
		String o2RelaseTime = o2.getReleaseTime();
		if (o1RelaseTime == null) {
			if (o2RelaseTime != null)
				i = 1;
		} else if (o2RelaseTime == null)
			i = -1;
		else {

			// Both times are parsed with the two-digit-year pattern above; if either fails to
			// parse, the pair counts as equal.
			try {
				long o1Time = simple.parse(o1RelaseTime).getTime();
				long o2Time = simple.parse(o2RelaseTime).getTime();
				if (o1Time > o2Time)
					i = -1;
				else if (o1Time < o2Time)
					i = 1;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return i;

	}

}
