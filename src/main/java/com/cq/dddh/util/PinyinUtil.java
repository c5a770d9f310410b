/*
 * Converts Chinese text to uppercase, toneless pinyin with pinyin4j, either as initials or as full
 * syllables, and groups counties and contacts into alphabet sections. Grouping takes two steps. A
 * ...Map method files each bean under a key from world, then the matching ...List method returns
 * those groups as one-key maps in world order: @ first, A to Z, then #. The shared caseMap fixes
 * the reading of the characters it lists for both conversions.
 */
package com.cq.dddh.util;

import com.cq.dddh.bean.CountyBean;
import com.cq.dddh.bean.RecentContactBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 提供多语言转换 
 * 目前只支持中文转拼音
 * */
public class PinyinUtil {
	/**
	 * 多音字的指定读音
	 * */
	private static Map<Character,String> caseMap = new HashMap<Character,String>();
	/**
	 * Section keys in display order, 28 after split: @ for special groups, A to Z, and # for
	 * contacts without an initial.
	 */
	public static String world = "@,A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,#";
	static{
		// pinyin4j returns every reading of a character and the first one is used elsewhere; this
		// entry makes 重 read CHONG, so 重庆 gives the initial C.
		caseMap.put('重', "CHONG");
	}
	/**
	 * 提供汉语转拼音，取首字母
	 * */
	public static String toPinyinHelder(String chineseWords) {
		if(chineseWords != null){
			StringBuffer pybf = new StringBuffer();
			char[] arr = chineseWords.toCharArray();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < arr.length; i++) {
				//非ASCII字符按汉字处理
				if (arr[i] > 128) { 
					try {
						if (caseMap.containsKey(arr[i])) {
							pybf.append(caseMap.get(arr[i]).charAt(0));
						} else {
							String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
							// A null result means pinyin4j has no pinyin for the character, and it
							// adds nothing.
							if (_t != null) {
			                    pybf.append(_t[0].charAt(0));
			                }
			         }
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}else{
					pybf.append(arr[i]);
				}
			}
			// \\W removes every character that is not a letter, digit or underscore, so "A-1路"
			// gives "A1L" and "重庆" gives "CQ".
			return pybf.toString().replaceAll("\\W", "").trim();
		}
		return "";
	}
	
	/**
	 * 提供汉语转全拼音拼
	 * */
	public static String toPinyinFull(String chineseWords) {
		if(chineseWords != null){
			StringBuffer pybf = new StringBuffer();
			char[] arr = chineseWords.toCharArray();
			HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
			defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (int i = 0; i < arr.length; i++) {
				//非ASCII字符按汉字处理
				if (arr[i] > 128) { 
					try {
						if (caseMap.containsKey(arr[i])) {
							pybf.append(caseMap.get(arr[i]));
						} else {
							String[] _t = PinyinHelper.toHanyuPinyinStringArray(arr[i], defaultFormat);
							if (_t != null) {
			                    pybf.append(_t[0]);
			                }
			         }
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}else{
					pybf.append(arr[i]);
				}
			}
			// Unlike toPinyinHelder, punctuation and spaces are kept; "重庆" gives "CHONGQING".
			return pybf.toString();
		}
		return "";
	}
	
	
	
	/**
	 * 返回以区县名称拼音首字母为key的集合
	 * 
	 * @param areaBeans
	 *            区县集合
	 * @return
	 */
	public static Map<String, List<CountyBean>> getPinYinHeaderOfCountyBeanMap(
			List<CountyBean> areaBeans) {
		Map<String, List<CountyBean>> map = new HashMap<String, List<CountyBean>>();
		String[] worldArray = world.split(",");
		for (CountyBean ab : areaBeans) {
			//全部是特例
			if("全部".equals(ab.getCountyName().trim())){
				List<CountyBean> list = new ArrayList<CountyBean>();
				list.add(ab);
				map.put("@", list);
			}else{
				// Only the first initial is used as the key. After the \\W filter it can only be a
				// letter, digit or underscore, so a county whose initial is a digit or underscore
				// matches no entry of world and is left out of the map.
				String py = PinyinUtil.toPinyinHelder(ab.getCountyName()).substring(0, 1);
				for (String w : worldArray) {
					List<CountyBean> list = map.get(w);
					
					if (list == null) {
						list = new ArrayList<CountyBean>();
					}
	
					if(w.equals(py)){
						// The matched key is also stored on the bean itself, so the input beans
						// are changed.
						ab.setPinyinHeader(w);
						list.add(ab);
						map.put(w, list);
						break;
					}
				}
			}
			
		}
		return map;
	}
	
	/**
	 * 按首字母表顺序返回区县集合，每个元素是只含一个key的map
	 * @param map
	 * @return
	 */
	public static List<Map<String, List<CountyBean>>> getPinYinHeaderOfCountyBeanList(
			Map<String, List<CountyBean>> map) {
		// Walks world in order and wraps each present key's list in its own one-entry map; keys
		// {C, @} give [{@: ...}, {C: ...}], and absent letters are skipped.
		String[] worldArray = world.split(",");
		List<Map<String, List<CountyBean>>> resultList = new ArrayList<Map<String, List<CountyBean>>>();
		for (String w : worldArray) {
			Map<String, List<CountyBean>> map1 = new HashMap<String, List<CountyBean>>();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				if (w.equals(key)) {
					List<CountyBean> list = map.get(key);
					map1.put(w, list);
					resultList.add(map1);
					break;
				}
			}
		}
	
		return resultList;
	}
	
	
	/**
	 * 返回以姓名首字母为key的联系人集合，星标联系人放在"@"下
	 * 
	 * @param recentContactBeans
	 *            联系人集合
	 * @return
	 */
	public static Map<String,List<RecentContactBean>> getPinYinHeaderOfRecentContactBeanMap(List<RecentContactBean> recentContactBeans){
		Map<String, List<RecentContactBean>> map = new HashMap<String, List<RecentContactBean>>();
		String[] worldArray = world.split(",");
		for(RecentContactBean rcb:recentContactBeans){
			// Starred contacts all go under @, in input order, whatever their name.
			if(rcb.getStar_flag()==1){ // 是星标朋友
				List<RecentContactBean> list = map.get("@");
				if(list==null){
					list = new ArrayList<RecentContactBean>();
				}
				list.add(rcb);
				map.put("@", list);
			}else{ // 是普通朋友
				for(String w : worldArray){
					
					String hd = rcb.getName_header();
					// Headers are compared with world exactly as they are, so only @, # or one
					// uppercase letter from A to Z is kept; a lowercase or longer header matches
					// nothing and the contact is left out.
					if(hd==null || "".equals(hd)){// 没有首字母时归入#
						hd = "#";
					}
					
					List<RecentContactBean> list = map.get(hd);
					
					if (list == null) {
						list = new ArrayList<RecentContactBean>();
					}
					
					if (w.equals(hd)) {
						list.add(rcb);
						map.put(w, list);
						break;
					}
				}
			}
		}
	
		return map;
	}
	
	/**
	 * 按首字母表顺序返回联系人集合，每个元素是只含一个key的map
	 * @param map
	 * @return
	 */
	public static List<Map<String, List<RecentContactBean>>> getPinYinHeaderOfRecentContactBeanList(
			Map<String, List<RecentContactBean>> map) {
		// Same ordering as getPinYinHeaderOfCountyBeanList, applied to contacts.
		String[] worldArray = world.split(",");
		List<Map<String, List<RecentContactBean>>> resultList = new ArrayList<Map<String, List<RecentContactBean>>>();
		for (String w : worldArray) {
			Map<String, List<RecentContactBean>> map1 = new HashMap<String, List<RecentContactBean>>();
			Set<String> keys = map.keySet();
			for (String key : keys) {
				if (w.equals(key)) {
					List<RecentContactBean> list = map.get(key);
					map1.put(w, list);
					resultList.add(map1);
					break;
				}
			}
		}
	
		return resultList;
	}
	
	/**
	 * Prints CHONGQING, showing the caseMap entry in use.
	 */
	public static void main(String[] args) {
		System.out.println(toPinyinFull("重庆"));
	}
}
