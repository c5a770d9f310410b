/*
 * Stores and loads BaseUser records in the SQLite table BaseUser through a database handle passed
 * in by the caller. Add and update both build a ContentValues from the same eighteen entity
 * fields, so a column added to one of them must also be added to the other and to both readers.
 * The single-record and list queries read every column, including _id, back into BaseUser objects.
 * Delete, update and the existence count select rows by the Id column. Any exception is caught,
 * and the method returns 0, an empty object or an empty list instead.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.BaseUser;

import java.util.ArrayList;
import java.util.List;

public class BaseUserDB {

	/**
	 * Shared by all methods and assigned only through the constructor; this class never opens or
	 * closes it, so its lifetime belongs to the caller.
	 */
	public SQLiteDatabase db = null;

	
	
	public BaseUserDB(SQLiteDatabase db) {
		this.db = db;
	}


	/**
	 * 个体户表1添加
	 */
	public int AddBaseUser(BaseUser c) {
		// Returned unchanged as 0 if building the values or the insert throws; otherwise it holds
		// the insert's row id, or -1 when SQLite rejects the row.
		int cont = 0;
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("Id", c.getId());
			contentValues.put("Phone", c.getPhone());
			contentValues.put("Loginpwd", c.getLoginpwd());
			contentValues.put("Nickname", c.getNickname());
			contentValues.put("Usertype", c.getUsertype());
			contentValues.put("D_money", c.getD_money());
			contentValues.put("A_rate", c.getA_rate());
			contentValues.put("E_value", c.getE_value());
			contentValues.put("registTime", c.getRegistTime());
			contentValues.put("Name", c.getName());
			contentValues.put("SFZ", c.getSFZ());
			contentValues.put("Sex", c.getSex());
			contentValues.put("Birthday", c.getBirthday());
			contentValues.put("Folk", c.getFolk());
			contentValues.put("Address", c.getAddress());
			contentValues.put("SFZ_enddate", c.getSFZ_enddate());
			contentValues.put("JSZ_enddate", c.getJSZ_enddate());
			contentValues.put("Remark", c.getRemark());

			cont = (int) db.insert("BaseUser", null, contentValues);
		} catch (Exception e) {
		}

		return cont;
	}


	/**
	 * 查询表1记录
	 */
	public BaseUser SelectBaseUser(){
		// The same BaseUser is filled on every pass, so only the last row the cursor returned
		// survives; with no rows the caller gets a freshly constructed BaseUser.
		BaseUser u=new BaseUser();
		try {
			Cursor cursor = db.query("BaseUser", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					u.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					// A_rate, D_money, E_value, Usertype and Id are read with getInt, while every
					// other column is read as a string.
					u.setA_rate(cursor.getInt(cursor.getColumnIndex("A_rate")));
					u.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
					u.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
					u.setD_money(cursor.getInt(cursor.getColumnIndex("D_money")));
					u.setE_value(cursor.getInt(cursor.getColumnIndex("E_value")));
					u.setFolk(cursor.getString(cursor.getColumnIndex("Folk")));
					u.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					u.setJSZ_enddate(cursor.getString(cursor.getColumnIndex("JSZ_enddate")));
					u.setLoginpwd(cursor.getString(cursor.getColumnIndex("Loginpwd")));
					u.setName(cursor.getString(cursor.getColumnIndex("Name")));
					u.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
					u.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
					u.setRegistTime(cursor.getString(cursor.getColumnIndex("RegistTime")));
					u.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
					u.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
					u.setSFZ(cursor.getString(cursor.getColumnIndex("SFZ")));
					u.setSFZ_enddate(cursor.getString(cursor.getColumnIndex("SFZ_enddate")));
					u.setUsertype(cursor.getInt(cursor.getColumnIndex("Usertype")));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return u;
	}
	
	
	
	
	/**
	 * 查询表1记录
	 */
	public List<BaseUser> SelectBaseUserList(){
		// Each row gets its own BaseUser, so the list length equals the row count, and it is empty
		// if the table has no rows or the query throws.
		List<BaseUser> listLa=new ArrayList<BaseUser>();
		try {
			Cursor cursor = db.query("BaseUser", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					BaseUser u=new BaseUser();
					u.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					u.setA_rate(cursor.getInt(cursor.getColumnIndex("A_rate")));
					u.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
					u.setBirthday(cursor.getString(cursor.getColumnIndex("Birthday")));
					u.setD_money(cursor.getInt(cursor.getColumnIndex("D_money")));
					u.setE_value(cursor.getInt(cursor.getColumnIndex("E_value")));
					u.setFolk(cursor.getString(cursor.getColumnIndex("Folk")));
					u.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					u.setJSZ_enddate(cursor.getString(cursor.getColumnIndex("JSZ_enddate")));
					u.setLoginpwd(cursor.getString(cursor.getColumnIndex("Loginpwd")));
					u.setName(cursor.getString(cursor.getColumnIndex("Name")));
					u.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
					u.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
					u.setRegistTime(cursor.getString(cursor.getColumnIndex("RegistTime")));
					u.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
					u.setSex(cursor.getString(cursor.getColumnIndex("Sex")));
					u.setSFZ(cursor.getString(cursor.getColumnIndex("SFZ")));
					u.setSFZ_enddate(cursor.getString(cursor.getColumnIndex("SFZ_enddate")));
					u.setUsertype(cursor.getInt(cursor.getColumnIndex("Usertype")));
					listLa.add(u);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return listLa;
	}
	
	
	/**
	 * 删除表1记录
	 */
	public int DeleteBaseUser(BaseUser c) {
		int cont = 0;
		try {
			// Deletes every row whose Id equals the quoted value; the count of removed rows is
			// returned, 0 when nothing matched.
			cont = db.delete("BaseUser", "Id='" + c.getId()
					+ "'", null);
		} catch (Exception e) {
		}

		return cont;
	}
	
	
	/**
	 * 更新表1记录
	 */
	public int UpDataBaseUser(BaseUser c){
		int cont=0;
		try {
			ContentValues contentValues = new ContentValues();

			// Id is written back as well, so the matched row keeps the same Id it was selected by.
			contentValues.put("Id", c.getId());
			contentValues.put("Phone", c.getPhone());
			contentValues.put("Loginpwd", c.getLoginpwd());
			contentValues.put("Nickname", c.getNickname());
			contentValues.put("Usertype", c.getUsertype());
			contentValues.put("D_money", c.getD_money());
			contentValues.put("A_rate", c.getA_rate());
			contentValues.put("E_value", c.getE_value());
			contentValues.put("registTime", c.getRegistTime());
			contentValues.put("Name", c.getName());
			contentValues.put("SFZ", c.getSFZ());
			contentValues.put("Sex", c.getSex());
			contentValues.put("Birthday", c.getBirthday());
			contentValues.put("Folk", c.getFolk());
			contentValues.put("Address", c.getAddress());
			contentValues.put("SFZ_enddate", c.getSFZ_enddate());
			contentValues.put("JSZ_enddate", c.getJSZ_enddate());
			contentValues.put("Remark", c.getRemark());
			
			// Returns how many rows were changed; 0 means no row had this Id, and update never
			// creates one.
			cont = db.update("BaseUser", contentValues, "Id"
					+ "='" + c.getId()+"'", null);
		} catch (Exception e) {
		}
		return cont;
	}
	
	
	
	
	/**
	 * 判断个体户记录是否存在
	 */
	public int SelectCont(BaseUser c){
		int Num=0;
		try {
			// count(*) yields a single row, so Num ends as the match count, for example 1 when one
			// user with this Id is stored and 0 when none is.
			Cursor cursor = db.query("BaseUser", new String[]{"count(*) as num"}, "Id"
					+ "='" + c.getId() +"'", null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor
							.getColumnIndex("num"));
					Num = Integer.parseInt(value);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return Num;
	}
	
	
	/**
	 * 清空表记录并重置自增序号
	 */
	public void delTRUNCATE(){
		try {
			String content = "0";
			// All rows go first; then the BaseUser entry in sqlite_sequence is set to 0 so new
			// rows get _id values from 1 again. If the delete throws, the sequence reset does not
			// run.
			db.delete("BaseUser", null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put("seq", content);
			db.update("sqlite_sequence", contentValues, "name"
					+ "='BaseUser'", null);
		} catch (Exception e) {
		}
		
	}
	
	
}
