/*
 * Maps BaseCar objects to and from rows of the SQLite table BaseCAR through a database handle
 * supplied by the caller. Add and update copy the same ten entity fields into the row, and the two
 * select methods read them back along with the _id key. Delete, update and the existence count all
 * match rows on the Id column. Every data method catches any exception and falls back to a default
 * (0, an empty object or an empty list), so a failure shows only in the return value.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.BaseCar;

import java.util.ArrayList;
import java.util.List;

public class BaseCarDB {

	/**
	 * Set by the constructor and used by every method; no method opens or closes it, so it must be
	 * open whenever a method runs.
	 */
	public SQLiteDatabase db = null;

	
	
	public BaseCarDB(SQLiteDatabase db) {
		this.db = db;
	}


	/**
	 * 车辆 表1添加
	 */
	public int AddBaseCar(BaseCar c) {
		// Stays 0 if anything throws; otherwise it takes the insert result, which is the new row
		// id, or -1 when the insert fails.
		int cont = 0;
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("Id", c.getId());
			contentValues.put("Phone", c.getPhone());
			contentValues.put("Carid", c.getCarid());
			contentValues.put("Cartype", c.getCartype());
			contentValues.put("Loads", c.getLoads());
			contentValues.put("Length", c.getLength());
			contentValues.put("XSZ_enddate", c.getXSZ_enddate());
			contentValues.put("YYZ_enddate", c.getYYZ_enddate());
			contentValues.put("BXD_enddate", c.getBXD_enddate());
			contentValues.put("Remark", c.getRemark());

			cont = (int) db.insert("BaseCAR", null, contentValues);
		} catch (Exception e) {
		}

		return cont;
	}


	/**
	 * 查询表1记录
	 */
	public BaseCar SelectBaseCar(){
		// One object is reused for every row, so each pass overwrites the previous one and the
		// result carries the last row the cursor returned; an empty table gives a BaseCar with no
		// fields set.
		BaseCar car=new BaseCar();
		try {
			Cursor cursor = db.query("BaseCAR", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setBXD_enddate(cursor.getString(cursor.getColumnIndex("BXD_enddate")));
					car.setCarid(cursor.getString(cursor.getColumnIndex("Carid")));
					car.setCartype(cursor.getString(cursor.getColumnIndex("Cartype")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setLength(cursor.getString(cursor.getColumnIndex("Length")));
					car.setLoads(cursor.getString(cursor.getColumnIndex("Loads")));
					car.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
					car.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
					car.setXSZ_enddate(cursor.getString(cursor.getColumnIndex("XSZ_enddate")));
					car.setYYZ_enddate(cursor.getString(cursor.getColumnIndex("YYZ_enddate")));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return car;
	}
	
	
	
	
	/**
	 * 查询表1记录
	 */
	public List<BaseCar> SelectBaseCarList(){
		// A new BaseCar is made per row here, so the list has one entry per row in cursor order,
		// and it is empty when the table is empty or the query throws.
		List<BaseCar> listLa=new ArrayList<BaseCar>();
		try {
			Cursor cursor = db.query("BaseCAR", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					BaseCar car=new BaseCar();
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setBXD_enddate(cursor.getString(cursor.getColumnIndex("BXD_enddate")));
					car.setCarid(cursor.getString(cursor.getColumnIndex("Carid")));
					car.setCartype(cursor.getString(cursor.getColumnIndex("Cartype")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setLength(cursor.getString(cursor.getColumnIndex("Length")));
					car.setLoads(cursor.getString(cursor.getColumnIndex("Loads")));
					car.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
					car.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
					car.setXSZ_enddate(cursor.getString(cursor.getColumnIndex("XSZ_enddate")));
					car.setYYZ_enddate(cursor.getString(cursor.getColumnIndex("YYZ_enddate")));
					listLa.add(car);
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
	public int DeleteBaseCar(BaseCar c) {
		int cont = 0;
		try {
			// The Id is written into the where clause as a quoted literal; the result is the
			// number of rows removed, 0 when none match.
			cont = db.delete("BaseCAR", "Id='" + c.getId()
					+ "'", null);
		} catch (Exception e) {
		}

		return cont;
	}
	
	
	/**
	 * 更新表1记录
	 */
	public int UpDataBaseCar(BaseCar c){
		int cont=0;
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("Id", c.getId());
			contentValues.put("Phone", c.getPhone());
			contentValues.put("Carid", c.getCarid());
			contentValues.put("Cartype", c.getCartype());
			contentValues.put("Loads", c.getLoads());
			contentValues.put("Length", c.getLength());
			contentValues.put("XSZ_enddate", c.getXSZ_enddate());
			contentValues.put("YYZ_enddate", c.getYYZ_enddate());
			contentValues.put("BXD_enddate", c.getBXD_enddate());
			contentValues.put("Remark", c.getRemark());
			
			// Writes every column, Id included, onto each row whose Id equals c's Id; 0 means no
			// row matched, and no row is inserted in that case.
			cont = db.update("BaseCAR", contentValues, "Id"
					+ "='" + c.getId()+"'", null);
		} catch (Exception e) {
		}
		return cont;
	}
	
	
	
	
	/**
	 * 判断车辆记录是否存在
	 */
	public int SelectCont(BaseCar c){
		int Num=0;
		try {
			// count(*) returns exactly one row, so the loop runs once and Num becomes the number
			// of rows with this Id, for example 0 for none or 1 for a single match.
			Cursor cursor = db.query("BaseCAR", new String[]{"count(*) as num"}, "Id"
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
			// Rows are deleted first, then the sqlite_sequence entry for BaseCAR is set to 0 so
			// the next autoincrement _id starts again at 1; if the delete throws, the reset is
			// skipped.
			db.delete("BaseCAR", null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put("seq", content);
			db.update("sqlite_sequence", contentValues, "name"
					+ "='BaseCAR'", null);
		} catch (Exception e) {
		}
		
	}
	
	
}
