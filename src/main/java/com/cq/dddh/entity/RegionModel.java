/*
 * Holds a region name and the index letter that setName derives from it. RegionsPinyinComprator
 * sorts on that letter.
 */
package com.cq.dddh.entity;

import com.cq.dddh.util.PinYinKit;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class RegionModel {
	private String name;
	private String letter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		setLetter(name);
	}

	public String getLetter() {
		return letter;
	}

	private void setLetter(String name) {
		setPinyin(name);
	}

	private void setPinyin(String name) {
		try {
			// Takes the first pinyin character, upper-cased: "c" gives "C", and anything outside
			// A-Z gives "#". On a conversion error, letter keeps its previous value.
			String sortString = PinYinKit.getPingYin(name)
					.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]"))
				this.letter = sortString;
			else
				this.letter = "#";
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
	}
}
