/*
 * Builds one pinyin string character by character, using one pinyin4j format for all characters:
 * lowercase, no tone marks, and ü written as v.
 */
package com.cq.dddh.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(用于按首字母排序)
 */
public class PinYinKit {
	/**
	 * 转为小写全拼，多音字取第一个读音(重读chong，同PinyinUtil)；非汉字原样保留
	 */
	public static String getPingYin(String inputString) throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder output = new StringBuilder();
		// Null gives ""; otherwise leading and trailing whitespace is dropped first.
		if (inputString == null)
			return "";
		for (char c : inputString.trim().toCharArray()) {
			// Characters up to 128 skip the lookup. A character with no reading comes back null or
			// empty and is copied as is, so "北京1" becomes "beijing1".
			String[] temp = c == '重' ? new String[] { "chong" } : c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
			output.append(temp != null && temp.length > 0 ? temp[0] : String.valueOf(c));
		}
		return output.toString();
	}
}
