/*
 * Turns JSON text into Java beans by reflection, on top of Gson's untyped parse. Gson first reads
 * the text into a map in which objects become StringMap, arrays become ArrayList and numbers
 * become Double. buildResultFromJsonStr then fills a Result from the top-level keys and hands
 * result_msg to buildObjectFromStringMap. That method's object and list overloads call each other
 * to fill nested beans and typed lists. Each field is set through a setter found by name and exact
 * parameter type, and the bean builders narrow Doubles to match int, float or long fields. The
 * class holds no mutable state; the string constants are sample payloads, and main runs one sample
 * through the whole path.
 */
package com.cq.dddh.util;

import com.cq.dddh.bean.LogisticsCompanyMessageBoardBean;
import com.cq.dddh.bean.Result;
import com.google.gson.Gson;
import com.google.gson.internal.StringMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GsonUtil {

	
	/**
	 * Sample payload in the result_code/result_msg envelope where result_msg is a single object,
	 * so buildResultFromJsonStr builds one cls instance from it.
	 */
	public final static String userStr = "{\"result_code\":\"0\",\"result_msg\":{\"a_rate\":0,\"address\":\"重庆市示例区样板路街道\",\"birthday\":\"1986-08-25\",\"d_money\":0,\"e_value\":0,\"folk\":\"汉\",\"jsz_enddate\":\"2020-03-24 00:00:00.0\",\"loginPwd\":\"PASSWORD_PLACEHOLDER\",\"name\":\"张大哥\",\"newPwd\":\"\",\"nickName\":\"李明华\",\"phone\":\"13800000001\",\"remark\":\"超级王小二\",\"sex\":\"男\",\"sfz\":\"1234567890\",\"sfz_enddate\":\"2019-07-10 00:00:00.0\",\"userHeaderBean\":{\"phone\":\"13800000001\",\"url\":\"doc/user/6/1/560aa5da94b94274ac58f119b84b4b50.jpg\"},\"userType\":1,\"usingFlag\":0}}";
	
	/**
	 * The same kind of object with no envelope, so its keys line up directly with a bean's field
	 * names.
	 */
	public final static String userStr_2 = "{\"a_rate\":0,\"address\":\"重庆市示例区样板路街道\",\"birthday\":\"1986-08-25\",\"d_money\":0,\"e_value\":0,\"folk\":\"汉\",\"jsz_enddate\":\"2020-03-24 00:00:00.0\",\"loginPwd\":\"PASSWORD_PLACEHOLDER\",\"name\":\"张大哥\",\"newPwd\":\"\",\"nickName\":\"李明华\",\"phone\":\"13800000001\",\"remark\":\"超级王小二\",\"sex\":\"男\",\"sfz\":\"1234567890\",\"sfz_enddate\":\"2019-07-10 00:00:00.0\",\"userHeaderBean\":{\"phone\":\"13800000001\",\"url\":\"doc/user/6/1/560aa5da94b94274ac58f119b84b4b50.jpg\"},\"userType\":1,\"usingFlag\":0}";
	/**
	 * Here result_msg is an object holding dataList plus paging numbers, so the cls passed in must
	 * declare those fields, with dataList as a parameterized List so each element is built
	 * recursively.
	 */
	public final static String userStr_3 = "{\"result_code\":\"3\",\"result_msg\":{\"dataList\":[{\"a_rate\":0,\"address\":\"重庆市示例区样板路街道\",\"birthday\":\"1986-08-25\",\"d_money\":0,\"e_value\":0,\"folk\":\"汉\",\"jsz_enddate\":\"2020-03-24 00:00:00.0\",\"loginPwd\":\"PASSWORD_PLACEHOLDER\",\"name\":\"张大哥\",\"newPwd\":\"\",\"nickName\":\"王小二\",\"phone\":\"13800000002\",\"remark\":\"超级王小二\",\"sex\":\"男\",\"sfz\":\"0987654321\",\"sfz_enddate\":\"2019-07-10 00:00:00.0\",\"userHeaderBean\":{\"phone\":\"13800000002\",\"url\":\"doc/car/7/100/c379d84f2f6141719c4ee91054ee46bf.jpg\"},\"userType\":1,\"usingFlag\":0},{\"a_rate\":0,\"address\":\"重庆市示例区样板路街道\",\"birthday\":\"1986-08-25\",\"d_money\":0,\"e_value\":0,\"folk\":\"汉\",\"jsz_enddate\":\"2020-03-24 00:00:00.0\",\"loginPwd\":\"PASSWORD_PLACEHOLDER\",\"name\":\"张大哥\",\"newPwd\":\"\",\"nickName\":\"李明华\",\"phone\":\"13800000001\",\"remark\":\"超级王小二\",\"sex\":\"男\",\"sfz\":\"1234567890\",\"sfz_enddate\":\"2019-07-10 00:00:00.0\",\"userHeaderBean\":{\"phone\":\"13800000001\",\"url\":\"doc/user/6/1/560aa5da94b94274ac58f119b84b4b50.jpg\"},\"userType\":1,\"usingFlag\":0},{\"a_rate\":0,\"address\":\"\",\"birthday\":\"\",\"d_money\":0,\"e_value\":0,\"folk\":\"\",\"jsz_enddate\":\"\",\"loginPwd\":\"\",\"name\":\"\",\"newPwd\":\"\",\"nickName\":\"\",\"phone\":\"13800000003\",\"remark\":\"\",\"sex\":\"\",\"sfz\":\"111223\",\"sfz_enddate\":\"\",\"userHeaderBean\":null,\"userType\":0,\"usingFlag\":0},{\"a_rate\":0,\"address\":\"\",\"birthday\":\"\",\"d_money\":0,\"e_value\":0,\"folk\":\"\",\"jsz_enddate\":\"\",\"loginPwd\":\"\",\"name\":\"\",\"newPwd\":\"\",\"nickName\":\"\",\"phone\":\"13800000004\",\"remark\":\"\",\"sex\":\"\",\"sfz\":\"11122311111111111111111\",\"sfz_enddate\":\"2050-02-05 00:00:00.0\",\"userHeaderBean\":null,\"userType\":0,\"usingFlag\":0},{\"a_rate\":0,\"address\":\"\",\"birthday\":\"\",\"d_money\":0,\"e_value\":0,\"folk\":\"\",\"jsz_enddate\":\"\",\"loginPwd\":\"\",\"name\":\"\",\"newPwd\":\"\",\"nickName\":\"\",\"phone\":\"13800000005\",\"remark\":\"\",\"sex\":\"\",\"sfz\":\"1112211111\",\"sfz_enddate\":\"2050-02-05 00:00:00.0\",\"userHeaderBean\":{\"phone\":\"13800000005\",\"url\":\"doc/car/8/100/853a6f79e83840b68807a8a6d4859a0f.jpg\"},\"userType\":0,\"usingFlag\":0}],\"totalCount\":12,\"pageNo\":1,\"pageSize\":5}}";

	public final static String testStr = "{\"result_code\":\"0\",\"result_msg\":\"谢谢了\"}";

	/**
	 * Same paged shape as userStr_3, but pageNo and pageSize arrive as strings, so the target
	 * field type decides the result: an int field gets 1 and a String field gets "1".
	 */
	public final static String goodsStr = "{\"result_code\":\"0\",\"result_msg\":{\"dataList\":[{\"amount\":250.253,\"beginAddress\":\"示例路23号\",\"beginCountry\":\"沙坪坝\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":46,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:59:20\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"示例路23号\",\"beginCountry\":\"沙坪坝\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":45,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:59:03\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"沙坪坝\",\"beginCountry\":\"\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":44,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:58:15\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"重庆合川双凤镇\",\"beginCountry\":\"\",\"beginTown\":\"\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"重庆沙坪坝\",\"endCountry\":\"\",\"endTown\":\"\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":43,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 10:57:33\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"重庆合川双凤镇\",\"beginCountry\":\"\",\"beginTown\":\"\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"重庆沙坪坝\",\"endCountry\":\"\",\"endTown\":\"\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":42,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 10:57:19\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"}],\"totalCount\":6,\"pageNo\":\"1\",\"pageSize\":\"5\"}}";
	/**
	 * Here result_msg is a bare array, so buildResultFromJsonStr sets a List of cls instances
	 * rather than a single object.
	 */
	public final static String goodsStr_2 = "{\"result_code\":\"0\",\"result_msg\":[{\"amount\":250.253,\"beginAddress\":\"示例路23号\",\"beginCountry\":\"沙坪坝\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":46,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:59:20\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"示例路23号\",\"beginCountry\":\"沙坪坝\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":45,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:59:03\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"沙坪坝\",\"beginCountry\":\"\",\"beginTown\":\"小龙坎\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"样板路76号\",\"endCountry\":\"九龙坡\",\"endTown\":\"白马凼\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":44,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 11:58:15\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"重庆合川双凤镇\",\"beginCountry\":\"\",\"beginTown\":\"\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"重庆沙坪坝\",\"endCountry\":\"\",\"endTown\":\"\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":43,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 10:57:33\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"重庆合川双凤镇\",\"beginCountry\":\"\",\"beginTown\":\"\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"重庆沙坪坝\",\"endCountry\":\"\",\"endTown\":\"\",\"flag\":0,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":42,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-18 10:57:19\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"},{\"amount\":250.253,\"beginAddress\":\"重庆合川双凤镇\",\"beginCountry\":\"\",\"beginTown\":\"\",\"carType\":\"玛莎拉蒂\",\"endAddress\":\"重庆沙坪坝\",\"endCountry\":\"\",\"endTown\":\"\",\"flag\":2,\"goodsName\":\"苹果6普拉斯\",\"goodsType\":\"水果\",\"infoId\":41,\"phone\":\"13800000001\",\"releaseTime\":\"2015-11-17 14:20:33\",\"remark\":\"多买点哈\",\"unit\":\"公斤\",\"userName\":\"王小二\"}]}";
	
	/**
	 * 根据json返回一个MAP
	 * <p>方法名：buildMapFromJson</p>
	 * @param jsonStr
	 * @return Map<String,StringMap<Object>>
	 */
	public static Map<String, StringMap<Object>> buildMapFromJson(String jsonStr) throws Exception {
		// Gson's untyped parse turns JSON objects into StringMap, arrays into ArrayList, numbers
		// into Double and strings into String; the build methods below branch on exactly these
		// runtime classes.
		Gson gs = new Gson();
		Map<String, StringMap<Object>> map = new HashMap<String, StringMap<Object>>();
		// The empty HashMap above is replaced by Gson's result. The StringMap value type is only a
		// compile-time claim: for userStr, result_code comes back as a String and result_msg as a
		// StringMap.
		map = gs.fromJson(jsonStr, Map.class);
		return map;
	}
	
	/**
	 * 根据json返回一个MAP
	 * <p>方法名：buildMap2FromJson</p>
	 * @param jsonStr
	 * @return Map<String,Object>
	 */
	public static Map<String, Object> buildMap2FromJson(String jsonStr) throws Exception {
		Gson gs = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		// Same parse as buildMapFromJson, but typed with Object values, which matches the mixed
		// members Gson actually returns, such as a String result_code next to a StringMap
		// result_msg.
		map = gs.fromJson(jsonStr, Map.class);
		return map;
	}
	
	/**
	 * 根据json 和key 返回一个StringMap
	 * <p>方法名：buildStringMapFromJson</p>
	 * @param jsonStr
	 * @param key
	 * @return StringMap<Object>
	 */
	public static StringMap<Object> buildStringMapFromJson(String jsonStr,String key) throws Exception {
		Gson gs = new Gson();
		Map<String, StringMap<Object>> map = new HashMap<String, StringMap<Object>>();
		map = gs.fromJson(jsonStr, Map.class);
		// The key must hold a JSON object. For userStr with key result_msg the user's fields come
		// back, and an absent key gives null. A key whose value is a string, such as result_msg in
		// testStr, fails the cast to StringMap with ClassCastException.
		return map.get(key);
	}
	
	/**
	 * 根据key-value 对 构建一个实例
	 * <p>方法名：buildObjectFromMap</p>
	 * @param map
	 * @param cls
	 * @return T
	 * @throws Exception
	 */
	public static <T> T buildObjectFromMap(Map<String, StringMap<Object>> map,Class<?> cls) throws Exception {
		Set<String> keySet = map.keySet();
		// cls needs an accessible no-argument constructor. Any exception from it, from a missing
		// setter or from invoke propagates to the caller.
		Object obj = cls.newInstance();
		// Only fields declared on cls itself are visited, so inherited fields are not filled, and
		// JSON keys with no matching field are ignored.
		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields) {
			String fieldName = f.getName();
			// A JSON null leaves the field at its default.
			if (keySet.contains(fieldName) && map.get(fieldName) != null) {
				Object value = map.get(fieldName);
				Class typeClass = f.getType();
				// The setter name is set plus the field name with its first letter upper-cased, so
				// nickName becomes setNickName and result_code becomes setResult_code.
				String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1, fieldName.length());
				// The setter must take exactly the field's declared type, or getDeclaredMethod
				// throws NoSuchMethodException.
				Method method = cls.getDeclaredMethod(methodName,typeClass);
				if(typeClass.getName().equals("int") || typeClass.getName().equals("java.lang.Integer")){
					// Gson yields Double for numbers, so 9.0 becomes 9. A quoted number also
					// works: "1" becomes 1.0 and then 1. Fractions are truncated, so 250.253
					// becomes 250. float and long are narrowed the same way; a double field
					// keeps the Double.
					value = Double.valueOf(value+"").intValue();
				}else if(typeClass.getName().equals("float") || typeClass.getName().equals("java.lang.Float")){
					value = Double.valueOf(value+"").floatValue();
				}else if(typeClass.getName().equals("long") || typeClass.getName().equals("java.lang.Long")){
					value = Double.valueOf(value+"").longValue();
				}
				// Nested objects are skipped here and the field stays unset;
				// buildObjectFromStringMap is the variant that recurses into them. Other values,
				// including an ArrayList, reach the setter unchanged, so they must already fit its
				// parameter type.
				if(!"com.google.gson.internal.StringMap".equals(value.getClass().getName())){
					method.invoke(obj, value);
				}
			}
		}
		// Unchecked cast: T is inferred at the call site, so a mismatch with cls shows up there as
		// ClassCastException.
		return (T) obj;
	}
	
	/**
	 * 根据key-value 对 构建一个实例 [递归实现]
	 * <p>方法名：buildObjectFromStringMap</p>
	 * @param strMap key-value
	 * @param cls 字节码
	 * @return T
	 * @throws Exception
	 */
	public static <T> T buildObjectFromStringMap(StringMap<Object> strMap,Class<?> cls) throws Exception {
		Set<String> keySet = strMap.keySet();
		Object obj = cls.newInstance();
		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields) {
			String fieldName = f.getName();
			if (keySet.contains(fieldName)) {
				Object o = strMap.get(fieldName);
				if(o != null){
					Class typeClass = f.getType();
					String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1, fieldName.length());
					Method method = cls.getDeclaredMethod(methodName,typeClass);
					// Double.intValue saturates, so 3000000000 becomes 2147483647. A non-numeric
					// string such as "abc" makes Double.valueOf throw NumberFormatException.
					if(typeClass.getName().equals("int") || typeClass.getName().equals("java.lang.Integer")){
						o = Double.valueOf(o+"").intValue();
					}else if(typeClass.getName().equals("float") || typeClass.getName().equals("java.lang.Float")){
						o = Double.valueOf(o+"").floatValue();
					}else if(typeClass.getName().equals("long") || typeClass.getName().equals("java.lang.Long")){
						o = Double.valueOf(o+"").longValue();
					}
					// A nested JSON object is built recursively as an instance of the field's
					// declared type, so userHeaderBean in userStr_2 becomes whatever class that
					// field declares.
					if("com.google.gson.internal.StringMap".equals(o.getClass().getName())){
						Object value = typeClass.newInstance();
						value = buildObjectFromStringMap((StringMap<Object>)o, typeClass);
						method.invoke(obj, value);
					}else if("java.util.ArrayList".equals(o.getClass().getName()) || "java.util.List".equals(o.getClass().getName())){
						// The field must be declared with a type argument, such as List<Foo>; a
						// raw List yields no ParameterizedType and the cast throws
						// ClassCastException. The first type argument becomes the element class.
						Type type= f.getGenericType();//多态，通过f.getGenericType（）方法可以获得ParameterizedType的一个实例 
						Class entityClazz = (Class) ((ParameterizedType)type).getActualTypeArguments()[0];
						List<StringMap<Object>> valueList = (List<StringMap<Object>>) o;
						// Calls the List overload, which builds each element with the same
						// field-by-field rules. An empty JSON array gives an empty list, and an
						// array of non-objects, such as strings, fails the StringMap cast in that
						// overload's loop.
						List<Object> list = (List<Object>)buildObjectFromStringMap(valueList, entityClazz);
						method.invoke(obj, list);
					}else{
						// Strings, Booleans and converted numbers go straight to the setter. A
						// JSON number aimed at a String field is still a Double here, so invoke
						// throws IllegalArgumentException.
						method.invoke(obj, o);	
					}
				}
			}
		}
		return (T) obj;
	}
	
	
	/**
	 * 根据key-value 对 构建一个实例List [递归 通过buildObjectFromStringMap构建实体]
	 * <p>方法名：buildObjectFromStringMap</p>
	 * @param strMapList
	 * @param cls
	 * @return List
	 * @throws Exception
	 */
	public static List<?> buildObjectFromStringMap(List<StringMap<Object>> strMapList,Class<?> cls) throws Exception {
		// Each call builds a fresh list in input order; the caller's list is only read.
		List<Object> resultList = new ArrayList<Object>();
		for(StringMap<Object> strMap : strMapList){
			// Null elements are dropped, so [a, null, b] yields two objects and the indexes shift.
			if(strMap != null){
				Set<String> keySet = strMap.keySet();
				// The per-field steps below match the single-object overload step for step, so any
				// change to type conversion or nesting has to be made in both places.
				Object obj = cls.newInstance();
				Field[] fields = cls.getDeclaredFields();
				for (Field f : fields) {
					String fieldName = f.getName();
					if (keySet.contains(fieldName)) {
						Object o = strMap.get(fieldName);
						if(o != null){
							Class typeClass = f.getType();
							String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1, fieldName.length());
							Method method = cls.getDeclaredMethod(methodName,typeClass);
							if(typeClass.getName().equals("int") || typeClass.getName().equals("java.lang.Integer")){
								o = Double.valueOf(o+"").intValue();
							}else if(typeClass.getName().equals("float") || typeClass.getName().equals("java.lang.Float")){
								o = Double.valueOf(o+"").floatValue();
							}else if(typeClass.getName().equals("long") || typeClass.getName().equals("java.lang.Long")){
								o = Double.valueOf(o+"").longValue();
							}
							if("com.google.gson.internal.StringMap".equals(o.getClass().getName())){
								Object value = typeClass.newInstance();
								value = buildObjectFromStringMap((StringMap<Object>)o, typeClass);
								method.invoke(obj, value);
							}else if("java.util.ArrayList".equals(o.getClass().getName()) || "java.util.List".equals(o.getClass().getName())){
								Type type= f.getGenericType();//多态，通过f.getGenericType（）方法可以获得ParameterizedType的一个实例 
								Class entityClazz = (Class) ((ParameterizedType)type).getActualTypeArguments()[0];
								List<StringMap<Object>> valueList = (List<StringMap<Object>>) o;
								// Each nested level recurses once more, so the call depth follows
								// the JSON nesting, as with childrenMessage in main.
								List<Object> list = (List<Object>)buildObjectFromStringMap(valueList, entityClazz);
								method.invoke(obj, list);
							}else{
								method.invoke(obj, o);
							}
						}
					}
				}
				// obj is added even when none of its fields matched a key, giving an instance with
				// all default values.
				resultList.add(obj);
			}
				
		}
		return resultList;
	}
	
	/**
	 * 根据json 获取 Result<cls>
	 * <p>方法名：buildResultFromJsonStr</p>
	 * @param jsonStr
	 * @param cls
	 * @return Result
	 * @throws Exception
	 */
	public static Result<?> buildResultFromJsonStr(String jsonStr,Class cls) throws Exception {
		// Parses the whole envelope once, then matches every top-level key against Result's own
		// declared fields.
		Map<String, StringMap<Object>> map = buildMapFromJson(jsonStr);
		Result<?> re = new Result();

		// re.getClass() is Result itself, so only fields declared there are considered, and each
		// needs a setter whose parameter is the field's exact type.
		Field[] fields = re.getClass().getDeclaredFields();
		Set<String> keySet = map.keySet();
		for(Field f : fields){
			String fieldName = f.getName();
			Class returnTypeClass = f.getType();
			// value is read before the key check; for a key absent from the JSON it is null and
			// goes unused.
			Object value = map.get(fieldName);
			if(keySet.contains(fieldName)){
				String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1, fieldName.length());
				Method method = re.getClass().getDeclaredMethod(methodName,returnTypeClass);
				if("result_code".equals(fieldName)){
					// result_code is passed as parsed, with no conversion. A quoted "0" arrives as
					// a String, an unquoted 0 would arrive as the Double 0.0, and a JSON null is
					// passed as null.
					method.invoke(re, value);
				}else if("result_msg".equals(fieldName) && value != null){
					// Passing String.class hands result_msg over untouched, which is how a plain
					// string such as testStr's is read. A null result_msg stays null.
					if("java.lang.String".equals(cls.getName())){
						method.invoke(re, value);
					}else if("com.google.gson.internal.StringMap".equals(value.getClass().getName())){
						// A single object becomes one cls instance, as for userStr with a bean
						// class that declares its fields.
						StringMap<Object> strMap = (StringMap<Object>) value;
						Object clsObject = buildObjectFromStringMap(strMap, cls);
						method.invoke(re, clsObject);
					}else if("java.util.ArrayList".equals(value.getClass().getName()) || "java.util.List".equals(value.getClass().getName())){
						// A bare array, as in goodsStr_2 or main's sample, becomes a List of cls
						// instances with null entries dropped. Any other shape, such as a number,
						// or a string when cls is not String, leaves result_msg unset.
						List<StringMap<Object>> valueList = (List<StringMap<Object>>) value;
						List<Object> list = (List<Object>)buildObjectFromStringMap(valueList, cls);
						method.invoke(re, list);
					}
				}else if(value !=  null ){
					// Any other key shared with a Result field is set as parsed. Only int or
					// Integer fields get the Double narrowing, so 9 read as 9.0 becomes 9; other
					// numeric field types get no conversion.
					if(f.getType().getName().equals("int") || f.getType().getName().equals("java.lang.Integer")){
						value = Double.valueOf(value+"").intValue();
					}
					method.invoke(re, value);
				}
			}
		}
		
		return re;
	}
	
	public static void main(String[] args) {
		try {
			// Sample envelope whose result_msg is an array of objects, each carrying a
			// childrenMessage array of the same shape, some of them empty. It exercises the List
			// overload and the recursion through childrenMessage's element type.
			String ss ="{\"result_code\":\"0\",\"nextBeginId\":9,\"result_msg\":[{\"childrenMessage\":[{\"childrenMessage\":[],\"companyId\":9,\"content\":\"q2\",\"messageId\":10,\"name\":\"\",\"parentMsgId\":0,\"phone\":\"13800000006\",\"publishTime\":\"2016-04-26 13:38:38\",\"receiverName\":\"\",\"receiverPhone\":\"13800000007\"},{\"childrenMessage\":[],\"companyId\":9,\"content\":\"q1\",\"messageId\":9,\"name\":\"\",\"parentMsgId\":0,\"phone\":\"13800000006\",\"publishTime\":\"2016-04-26 12:01:22\",\"receiverName\":\"\",\"receiverPhone\":\"13800000007\"},{\"childrenMessage\":[],\"companyId\":9,\"content\":\"天天向上\",\"messageId\":6,\"name\":\"通过\",\"parentMsgId\":5,\"phone\":\"13800000008\",\"publishTime\":\"2016-04-26 09:23:11\",\"receiverName\":\"通过\",\"receiverPhone\":\"13800000007\"}],\"companyId\":9,\"content\":\"好好学习\",\"messageId\":5,\"name\":\"\",\"parentMsgId\":0,\"phone\":\"13800000007\",\"publishTime\":\"2016-04-25 10:33:23\",\"receiverName\":\"\",\"receiverPhone\":\"\"}]}";
			// The cast only changes the compile-time type. result_msg is an array, so the value
			// set on result is a List of LogisticsCompanyMessageBoardBean instances.
			Result<List> result = (Result<List>)buildResultFromJsonStr(ss,LogisticsCompanyMessageBoardBean.class);
			System.out.println((Object) result.getResult_msg());
		} catch (Exception e) {
			// Any parse or reflection failure ends up here and is only printed.
			e.printStackTrace();
		}
	}
}
