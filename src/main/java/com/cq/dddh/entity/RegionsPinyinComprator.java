/*
 * Orders regions by index letter from A to Z, with "#" entries placed after all letters.
 */
package com.cq.dddh.entity;

import java.util.Comparator;

public class RegionsPinyinComprator implements Comparator<RegionModel> {
	@Override
	public int compare(RegionModel o1, RegionModel o2) {
		if (o1.getLetter().equals(o2.getLetter())) {
			return 0;
		} else if (o1.getLetter().equals("@") || o2.getLetter().equals("#")) {
			return -1;
		} else if (o1.getLetter().equals("#") || o2.getLetter().equals("@")) {
			return 1;
		} else {
			return o1.getLetter().compareTo(o2.getLetter());
		}
	}
}
