/*
 * Reads and writes the UserAnnex table, whose rows carry Id, url and Annextype besides an _id
 * column. Delete, update and count match rows by Id, while the two reads take the whole table.
 * Every method catches exceptions silently and falls back to 0, an empty list or a default
 * UserAnnex, so to the caller a failure looks like an empty table.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.UserAnnex;

import java.util.ArrayList;
import java.util.List;

public class UserAnnexDB {
	public SQLiteDatabase db;

	public UserAnnexDB(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 增加用户附件信息
	 * 
	 * @param c
	 */
	public int AddUserAnnex(UserAnnex c) {
		int cont = 0;
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put("Id", c.getId());
			initialValues.put("url", c.getUrl());
			initialValues.put("Annextype", c.getAnnextype());
			// insert returns the new row id, or -1 when SQLite rejects the row; an exception
			// leaves the result at 0.
			cont = (int) db.insert("UserAnnex", null, initialValues);
		} catch (Exception e) {
		}
		return cont;
	}

	/**
	 * 查询用户附件
	 * 
	 * @return
	 */
	public UserAnnex SelectUserAnnex() {
		UserAnnex car = new UserAnnex();
		try {
			Cursor cursor = db.query("UserAnnex", null, null, null, null, null,
					null);
			if (cursor != null)
				while (cursor.moveToNext()) {
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setAnnextype(cursor.getInt(cursor
							.getColumnIndex("Annextype")));
					car.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				}
			cursor.close();
		} catch (Exception e) {
		}
		return car;
	}

	/**
	 * 查询用户附件列表
	 * 
	 * @return
	 */
	public List<UserAnnex> SelectUserAnnexList() {
		List<UserAnnex> listLa = new ArrayList<UserAnnex>();
		try {
			Cursor cursor = db.query("UserAnnex", null, null, null, null, null,
					null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UserAnnex car = new UserAnnex();
					car.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					car.setId(cursor.getInt(cursor.getColumnIndex("Id")));
					car.setAnnextype(cursor.getInt(cursor
							.getColumnIndex("Annextype")));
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
	 * 删除用户附件
	 * 
	 * @return
	 */
	public int DeleteCarAnnex(UserAnnex c) {
		int cont = 0;
		try {
			cont = db.delete("UserAnnex", "Id='" + c.getId() + "'", null);
		} catch (Exception e) {
		}
		return cont;
	}

	/**
	 * 更新用户附件
	 * 
	 * @param c
	 */
	public int UpDataCarAnnex(UserAnnex c) {
		int cont = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("Id", c.getId());
			values.put("url", c.getUrl());
			values.put("Annextype", c.getAnnextype());
			// Returns the number of rows whose Id matched; 0 means no row had that Id or the
			// update threw.
			cont = db.update("UserAnnex", values,
					"Id='" + c.getId() + "'", null);
		} catch (Exception e) {
		}
		return cont;
	}

	/**
	 * 查询用户附件数量
	 * 
	 * @return
	 */
	public int SelectCont(UserAnnex c) {
		int Num = 0;
		try {
			// The count is aliased num and read back as a string before parsing; a count query
			// always yields exactly one row.
			Cursor cursor = db.query("UserAnnex", new String[] { "count(*) as num" },
					"Id='" + c.getId() + "'", null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor.getColumnIndex("num"));
					Num = Integer.parseInt(value);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return Num;
	}

	/**
	 * 删除用户附件 清空表
	 */
	public void delTRUNCATE() {
		try {
			db.delete("UserAnnex", null, null);
			ContentValues initialValues = new ContentValues();
			initialValues.put("seq", "0");
			// If the table has an AUTOINCREMENT key, resetting its seq entry in sqlite_sequence
			// makes new rows start from 1 again; otherwise this update matches no row.
			db.update("sqlite_sequence", initialValues, "name='UserAnnex'", null);
		} catch (Exception e) {
		}
	}
}
