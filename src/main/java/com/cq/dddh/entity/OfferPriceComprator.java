/*
 * Sorts offers by offertime, newest first, parsing "yy-MM-dd HH:mm:ss". Null times go last, and a
 * time that fails to parse makes the pair compare as equal.
 */
package com.cq.dddh.entity;

import com.cq.dddh.bean.OfferPriceBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class OfferPriceComprator implements Comparator<OfferPriceBean> {
	@Override
	public int compare(OfferPriceBean o1, OfferPriceBean o2) {
		int i = 0;
		SimpleDateFormat simple = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		String o1OfferTime = o1.getOffertime();
		String o2OfferTime = o2.getOffertime();
		if (o1OfferTime == null) {
			if (o2OfferTime == null)
				i = 0;
			else
				i = 1;
		} else {
			if (o2OfferTime == null)
				i = -1;
			else{
				try {
					long o1Time = simple.parse(o1OfferTime).getTime();
					long o2Time = simple.parse(o2OfferTime).getTime();
					// Parsed values 5000 and 3000 return -1, so o1 is placed first.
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
