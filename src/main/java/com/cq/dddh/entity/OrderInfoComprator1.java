/*
 * Sorts orders by releaseTime, newest first, using "yy-MM-dd HH:mm:ss". Null times sort last, and
 * an unparseable time makes the pair compare equal.
 */
package com.cq.dddh.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class OrderInfoComprator1 implements Comparator<OrderInfoBean> {
	@Override
	public int compare(OrderInfoBean o1, OrderInfoBean o2) {
		int i = 0;
		SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String o1RelaseTime = o1.getReleaseTime();
		String o2RelaseTime = o2.getReleaseTime();
		// Two null release times compare equal.
		if (o1RelaseTime == null) {
			if (o2RelaseTime == null)
				i = 0;
			else
				i = 1;
		} else {
			if (o2RelaseTime == null)
				i = -1;
			else{
				try {
					long o1Time = simple.parse(o1RelaseTime).getTime();
					long o2Time = simple.parse(o2RelaseTime).getTime();
					// Parsed values 9000 and 4000 return -1, so o1 comes before o2.
					if (o1Time > o2Time)
						i = -1;
					else if (o1Time < o2Time)
						i = 1;
					else
						i = 0;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return i;
	}
}
