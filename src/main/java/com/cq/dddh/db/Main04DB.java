/*
 * Keeps a local SQLite copy of user profiles and their vehicles in two tables, base_user and
 * base_car, both looked up mostly by the user's phone number. The constructor creates either table
 * if it is absent, so every later read or write relies on the schema built there. Each method
 * wraps its work in a try/catch that prints the stack trace and returns its starting value: 0 for
 * counts and row ids, null for single lookups, an empty list for lists. A caller therefore cannot
 * tell "no rows" from "the statement failed" by the return value alone.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.bean.CarBean;
import com.cq.dddh.bean.UserBean;
import com.cq.dddh.bean.UserHeaderBean;

import java.util.ArrayList;
import java.util.List;

//用户
public class Main04DB {

	/**
	 * Supplied by the caller, who opens and closes it; every method runs directly against it with
	 * no transaction.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Table checks run here, user first and then car, so an instance is ready to use once built; a
	 * failure creating one table is logged and does not stop the other.
	 */
	public Main04DB(SQLiteDatabase db) {
		this.db=db;
		
		queryUserTableExsit();
		queryCarTableExsit();
	}

	private void queryUserTableExsit(){
		
		// sqlite_master lists every table, index, view and trigger, so a count of 1 or more means
		// an object with that name already exists.
		String queryStr = "select count(*) from sqlite_master where name='base_user'";
		int count = 0;
		
		try {
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count =cursor.getInt(0);
				}
				cursor.close();
			}
			
			if(count<1){
				// The schema has no primary key or unique constraint, so nothing in the table
				// stops two rows from sharing a phone.
				db.execSQL("create table base_user(phone text,loginPwd text,nickName text,headurl text,name text,userType integer,d_money integer,a_rate integer,e_value integer,sfz text,birthday text,folk text,address text,sex text,sfz_flag integer,usingflag integer,sfzurl_one text,sfzurl_two text,cr_value integer)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//car
	private void queryCarTableExsit(){
		
		String queryStr = "select count(*) from sqlite_master where name='base_car'";
		int count = 0;
		
		try {
			Cursor cursor = db.rawQuery(queryStr, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count =cursor.getInt(0);
				}
				cursor.close();
			}
			
			if(count<1){
				// carId is declared integer primary key, so SQLite uses it as the rowid: an insert
				// with a carId already present is rejected, and lookups by carId go through the
				// key.
				db.execSQL("create table base_car(carId integer primary key,car text,phone text,carType text,loads float,length float,remark text,brand text,color text,county integer,countyName text,town integer,townName text,xsz_enddate text,yyz_enddate text,bxd_enddate text,xsz_flag integer,yyz_flag integer,bxd_flag integer,car_photo text)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//查询手机号用户
	public UserBean queryUserBeanByPhone(String phone){
		
		// Stays null when no row matches or the query throws.
		UserBean ub=null;
		
		try {
			
			// headurl is projected twice, at indexes 3 and 18; reads for indexes 0 to 17 go by
			// position, and the last two reads go by column name.
			Cursor cursor=db.query("base_user", new String[]{"phone","loginPwd","nickName","headurl","name",
															 "userType","d_money","a_rate","e_value","sfz",
															 "birthday","folk","address","sex","sfz_flag",
															 "usingflag","sfzurl_one","sfzurl_two",
															 "headurl","cr_value"}, "phone=?", new String[]{phone}, null, null, null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					
					// Each pass builds a fresh bean, so if several rows share the phone, the one
					// read last is returned.
					ub=new UserBean();
					ub.setPhone(cursor.getString(0));
					ub.setLoginPwd(cursor.getString(1));
					ub.setNickName(cursor.getString(2));
					
					UserHeaderBean uhb=new UserHeaderBean();
					// The header bean takes its phone from the argument rather than from the row;
					// the phone=? filter makes the two equal.
					uhb.setPhone(phone);
					uhb.setUrl(cursor.getString(3));
					ub.setUserHeaderBean(uhb);
					
					ub.setName(cursor.getString(4));
					ub.setUserType(cursor.getInt(5));
					
					// A stored empty string maps to 0 instead of being read as a number; for
					// example a d_money of "" gives 0, while 150 gives 150.
					ub.setD_money("".equals(cursor.getString(6))?0:cursor.getInt(6));
					ub.setA_rate("".equals(cursor.getString(7))?0:cursor.getInt(7));
					ub.setE_value("".equals(cursor.getString(8))?0:cursor.getInt(8));
					
					ub.setSfz(cursor.getString(9));
					ub.setBirthday(cursor.getString(10));
					ub.setFolk(cursor.getString(11));
					ub.setAddress(cursor.getString(12));
					ub.setSex(cursor.getString(13));
					
					ub.setSfzFlag(cursor.getInt(14));
					ub.setUsingFlag(cursor.getInt(15));
					
					ub.setSfzurl_one(cursor.getString(16));
					ub.setSfzurl_two(cursor.getString(17));
					
					ub.setHeadUrl(cursor.getString(cursor.getColumnIndex("headurl")));
					
					ub.setCr_value(cursor.getInt(cursor.getColumnIndex("cr_value")));
				}
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ub;
	}
	
	/**
	 * Inserts a new row on every call, even for a phone already stored, since base_user has no key
	 * to conflict on. Returns the new rowid cast to int, -1 if SQLite rejects the insert, or 0 if
	 * an exception is thrown first.
	 */
	public int saveUserBean(UserBean ub){
		
		int cont=0;
		
		try {
			
			ContentValues contentValues=new ContentValues();
			
			contentValues.put("phone", ub.getPhone());
			contentValues.put("loginPwd", ub.getLoginPwd());
			contentValues.put("nickName", ub.getNickName());
			contentValues.put("headurl", ub.getHeadUrl());
			contentValues.put("name", ub.getName());
			contentValues.put("userType", ub.getUserType());
			contentValues.put("d_money", ub.getD_money());
			contentValues.put("a_rate", ub.getA_rate());
			contentValues.put("e_value", ub.getE_value());
			contentValues.put("sfz", ub.getSfz());
			
			contentValues.put("birthday", ub.getBirthday());
			contentValues.put("sex", ub.getSex());
			contentValues.put("folk", ub.getFolk());
			contentValues.put("address", ub.getAddress());
			contentValues.put("sfz_flag", ub.getSfzFlag());
			contentValues.put("usingflag", ub.getUsingFlag());
			
			contentValues.put("sfzurl_one", ub.getSfzurl_one());
			contentValues.put("sfzurl_two", ub.getSfzurl_two());
			contentValues.put("cr_value", ub.getCr_value());
			
			// insert returns a long rowid; the cast to int keeps the value only while rowids stay
			// within int range.
			cont=(int) db.insert("base_user", null, contentValues);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	}
	
	/**
	 * Writes only the five editable profile fields for rows whose phone matches; password, header,
	 * money, flags and document fields keep their stored values. Returns the number of rows
	 * changed, 0 when no row has that phone.
	 */
	public int updateUserBean(UserBean ub){
		
		int cont=0;
		
		try {
			
			ContentValues contentValues=new ContentValues();
			
			contentValues.put("nickName", ub.getNickName());
			contentValues.put("sex", ub.getSex());
			contentValues.put("birthday", ub.getBirthday());
			contentValues.put("folk", ub.getFolk());
			contentValues.put("address", ub.getAddress());
			
			cont=db.update("base_user", contentValues, "phone=?", new String[]{ub.getPhone()});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Removes every base_user row with the bean's phone and returns how many were removed; only
	 * getPhone is used for matching.
	 */
	public int deleteUserBean(UserBean ub){
		
		int cont=0;
		
		try {
			
			ContentValues contentValues=new ContentValues();
			contentValues.put("nickName", ub.getNickName());
			contentValues.put("sex", ub.getSex());
			contentValues.put("birthday", ub.getBirthday());
			contentValues.put("folk", ub.getFolk());
			contentValues.put("address", ub.getAddress());
			
			cont=db.delete("base_user", "phone=?", new String[]{ub.getPhone()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Changes only headurl for the header bean's phone and leaves the rest of the row intact;
	 * queryUserBeanByPhone reads this column into both the header bean and setHeadUrl.
	 */
	public int updateHeader(UserHeaderBean uhb){
		
		int cont=0;
		
		try {
			
			ContentValues contentValues=new ContentValues();
			contentValues.put("headurl", uhb.getUrl());
			cont=db.update("base_user", contentValues, "phone=?", new String[]{uhb.getPhone()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * The caller supplies carId; because it is the primary key, saving an id already present makes
	 * insert return -1 instead of adding a second row.
	 */
	public int saveCar(CarBean car){
		
		int cont=0;
		
		try {
		
			ContentValues contentValues=new ContentValues();
			contentValues.put("carId", car.getCarId());
			contentValues.put("car", car.getCar());
			contentValues.put("phone", car.getPhone());
			contentValues.put("carType", car.getCarType());
			contentValues.put("loads", car.getLoads());
			contentValues.put("length", car.getLength());
			contentValues.put("remark", car.getRemark());
			contentValues.put("brand", car.getBrand());
			contentValues.put("color", car.getColor());
			// The bean's county and town ids go into columns named county and town, stored next to
			// their display names.
			contentValues.put("county", car.getCountyId());
			contentValues.put("countyName", car.getCountyName());
			contentValues.put("town", car.getTownId());
			contentValues.put("townName", car.getTownName());
			
			contentValues.put("xsz_enddate", car.getXsz_enddate());
			contentValues.put("yyz_enddate", car.getYyz_enddate());
			contentValues.put("bxd_enddate", car.getBxd_enddate());
			contentValues.put("xsz_flag", car.getXsz_flag());
			contentValues.put("yyz_flag", car.getYyz_flag());
			contentValues.put("bxd_flag", car.getBxd_flag());
			contentValues.put("car_photo", car.getCar_photo());
			
			cont=(int)db.insert("base_car", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	}
	
	/**
	 * Returns every car whose phone matches, in whatever order SQLite yields since no ordering is
	 * given; the list is empty, not null, when nothing matches or the query fails.
	 */
	public List<CarBean> queryMyCarList(String phone){
		
		List<CarBean> list=new ArrayList<CarBean>();
		
		try {
			
			Cursor cursor=db.query("base_car", new String[]{"carId","car","phone","carType",
					                                        "loads","length","remark","brand",
					                                        "color","county","countyName",
					                                        "town","townName","xsz_enddate","yyz_enddate","bxd_enddate", "xsz_flag", "yyz_flag", "bxd_flag", "car_photo"}, 
					                                        "phone=?", new String[]{phone}, null, null, null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					
					CarBean car=new CarBean();
					car.setCarId(cursor.getInt(0));
					car.setCar(cursor.getString(1));
					// Phone is taken from the argument, not from column 2; the phone=? filter
					// makes them equal.
					car.setPhone(phone);
					car.setCarType(cursor.getString(3));
					car.setLoads(cursor.getFloat(4));
					car.setLength(cursor.getFloat(5));
					car.setRemark(cursor.getString(6));
					car.setBrand(cursor.getString(7));
					car.setColor(cursor.getString(8));
					car.setCountyId(cursor.getInt(9));
					car.setCountyName(cursor.getString(10));
					car.setTownId(cursor.getInt(11));
					car.setTownName(cursor.getString(12));
					
					car.setXsz_enddate(cursor.getString(13));
					car.setYyz_enddate(cursor.getString(14));
					car.setBxd_enddate(cursor.getString(15));
					car.setXsz_flag(cursor.getInt(16));
					car.setYyz_flag(cursor.getInt(17));
					car.setBxd_flag(cursor.getInt(18));
					car.setCar_photo(cursor.getString(19));
					
					list.add(car);
				}
				
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Deletes the car with this primary key; returns 1 when it existed, 0 otherwise.
	 */
	public int deleteCar(int carId){
		
		int cont=0;
		
		try {
			
			// The id is bound as text; the integer affinity of carId converts a value such as "12"
			// to 12 before comparing, so it still matches row 12.
			cont=db.delete("base_car", "carId=?", new String[]{carId+""});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Removes every car registered to the phone and returns how many rows went, for example 3 for
	 * a user with three cars.
	 */
	public int deleteAllCar(String phone){
		
		int cont=0;
		
		try {
			
			cont=db.delete("base_car", "phone=?", new String[]{phone});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * carId is the primary key, so at most one row comes back; returns null if there is none or
	 * the query fails.
	 */
	public CarBean findCarById(int carId){
		
		CarBean car=null;
		
		try {
			
			Cursor cursor=db.query("base_car", new String[]{"carId","car","phone","carType",
					                                        "loads","length","remark","brand",
					                                        "color","county","countyName",
					                                        "town","townName","xsz_enddate",
					                                        "yyz_enddate","bxd_enddate",
					                                        "xsz_flag","yyz_flag","bxd_flag","car_photo"}, 
					                                        "carId=?", new String[]{carId+""}, null, null, null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					
					car=new CarBean();
					car.setCarId(cursor.getInt(0));
					car.setCar(cursor.getString(1));
					car.setPhone(cursor.getString(2));
					car.setCarType(cursor.getString(3));
					car.setLoads(cursor.getFloat(4));
					car.setLength(cursor.getFloat(5));
					car.setRemark(cursor.getString(6));
					car.setBrand(cursor.getString(7));
					car.setColor(cursor.getString(8));
					car.setCountyId(cursor.getInt(9));
					car.setCountyName(cursor.getString(10));
					car.setTownId(cursor.getInt(11));
					car.setTownName(cursor.getString(12));
					
					car.setXsz_enddate(cursor.getString(13));
					car.setYyz_enddate(cursor.getString(14));
					car.setBxd_enddate(cursor.getString(15));
					car.setXsz_flag(cursor.getInt(16));
					car.setYyz_flag(cursor.getInt(17));
					car.setBxd_flag(cursor.getInt(18));
					car.setCar_photo(cursor.getString(19));
				}
				
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return car;
	}
	
	/**
	 * Updates only the descriptive and location fields of the car with this carId; phone, remark,
	 * document end dates, their flags and car_photo keep their stored values, and car_photo is
	 * written by updateCarPhoto instead.
	 */
	public int updateCar(CarBean car){
		
		int cont=0;
		
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("car", car.getCar());
			contentValues.put("carType", car.getCarType());
			contentValues.put("loads", car.getLoads());
			contentValues.put("length", car.getLength());
			contentValues.put("brand", car.getBrand());
			contentValues.put("color", car.getColor());
			contentValues.put("county", car.getCountyId());
			contentValues.put("town", car.getTownId());
			contentValues.put("countyName", car.getCountyName());
			contentValues.put("townName", car.getTownName());
			
			cont=db.update("base_car", contentValues, "carId=?", new String[]{car.getCarId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Rewrites only car_photo for the given carId and leaves every other column untouched; returns
	 * 1 when the car exists, else 0.
	 */
	public int updateCarPhoto(CarBean car){
		
		int cont=0;
		
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("car_photo", car.getCar_photo());
			
			cont=db.update("base_car", contentValues, "carId=?", new String[]{car.getCarId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
}
