/*
 * Reads and writes CarAnnex records, each holding an Id, a url and an integer Annextype, in the
 * SQLite table CarAnnex through a caller-supplied database handle. Update, delete and the
 * existence count select rows by Id. Every data method swallows exceptions and returns 0, an empty
 * object or an empty list on failure.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.CarAnnex;

import java.util.ArrayList;
import java.util.List;

public class CarAnnexDB {

	/**
	 * Set once by the constructor and used by every method; it is never opened or closed here.
	 */
	public SQLiteDatabase db = null;

	
	
	public CarAnnexDB(SQLiteDatabase db) {
		this.db = db;
	}


	/**
	 * 车辆附件表添加
	 */
	public int AddCarAnnex(CarAnnex c) {
		// 0 if an exception occurs; otherwise the new row id from insert, or -1 if the insert
		// failed.
		int cont = 0;
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("Id", c.getId());
			contentValues.put("url", c.getUrl());
			contentValues.put("Annextype", c.getAnnextype());
			
			cont = (int) db.insert("CarAnnex", null, contentValues);
		} catch (Exception e) {
		}

		return cont;
	}


	/**
	 * 查询表1记录
	 */
	public CarAnnex SelectCarAnnex(){
		// Reused for each row, so the result holds the last row the cursor returned, or default
		// values when the table is empty.
		CarAnnex car=new CarAnnex();
		try {
			Cursor cursor = db.query("CarAnnex", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setAnnextype(cursor.getInt(cursor.getColumnIndex("Annextype")));
					car.setUrl(cursor.getString(cursor.getColumnIndex("url")));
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
	public List<CarAnnex> SelectCarAnnexList(){
		// One new CarAnnex per row; the list is empty for an empty table or a failed query.
		List<CarAnnex> listLa=new ArrayList<CarAnnex>();
		try {
			Cursor cursor = db.query("CarAnnex", null, 
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()){
					CarAnnex car=new CarAnnex();
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setAnnextype(cursor.getInt(cursor.getColumnIndex("Annextype")));
					car.setUrl(cursor.getString(cursor.getColumnIndex("url")));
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
	public int DeleteCarAnnex(CarAnnex c) {
		int cont = 0;
		try {
			cont = db.delete("CarAnnex", "Id='" + c.getId()
					+ "'", null);
		} catch (Exception e) {
		}

		return cont;
	}
	
	
	/**
	 * 更新表1记录
	 */
	public int UpDataCarAnnex(CarAnnex c){
		int cont=0;
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("Id", c.getId());
			contentValues.put("url", c.getUrl());
			contentValues.put("Annextype", c.getAnnextype());
			
			// Overwrites Id, url and Annextype on all rows with this Id and returns how many
			// changed; 0 means none matched.
			cont = db.update("CarAnnex", contentValues, "Id"
					+ "='" + c.getId()+"'", null);
		} catch (Exception e) {
		}
		return cont;
	}
	
	
	
	
	/**
	 * 判断车辆附件记录是否存在
	 */
	public int SelectCont(CarAnnex c){
		int Num=0;
		try {
			// The count query returns one row, so Num is the number of rows with this Id.
			Cursor cursor = db.query("CarAnnex", new String[]{"count(*) as num"}, "Id"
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
			// Clears the table, then resets the CarAnnex sequence to 0 so the next _id restarts at
			// 1.
			db.delete("CarAnnex", null, null);
			ContentValues contentValues = new ContentValues();
			contentValues.put("seq", content);
			db.update("sqlite_sequence", contentValues, "name"
					+ "='CarAnnex'", null);
		} catch (Exception e) {
		}
		
	}
	
	
}
