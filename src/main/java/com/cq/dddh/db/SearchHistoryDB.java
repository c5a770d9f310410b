/*
 * Keeps a search history in the SQLite table search_history, one row per keyword and history type,
 * holding the time of the last search. The constructor creates the table when sqlite_master has no
 * entry of that name, so the other methods can name it directly. addKeyWords inserts or refreshes
 * a row, queryKeyWords reads one type newest first, and the two deleteKeyWords overloads clear a
 * whole type or one keyword. Every method catches its exceptions and only prints them, so no
 * failure reaches the caller.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.bean.KeyWordsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史DB
 * 
 */
public class SearchHistoryDB {

	/**
	 * Open database passed in by the caller; this class never closes it.
	 */
	private SQLiteDatabase db;

	public SearchHistoryDB(SQLiteDatabase db) {
		this.db = db;
		// Runs before any other method can be called, so the later statements can assume
		// search_history exists.
		queryKeyWordsTableExsit();
	}

	/**
	 * 表是否存在，不存在新建
	 */
	private void queryKeyWordsTableExsit() {
		String sql = "select count(*) from sqlite_master where name='search_history'";
		int count = 0;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}

			// A count of 0 means no object of that name exists yet; the type value is later bound
			// as text, and the column's integer affinity lets a parameter such as '2' match the
			// stored 2.
			if (count < 1) {
				sql = "create table search_history"
						+ "(keywords text,searchtime text,type integer)";
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addKeyWords(KeyWordsBean keyWordsBean) {
		int count = 0;
		try {
			Cursor cursor = db.query("search_history", new String[] { "count(*)" },
					"keywords=? and type=?", new String[] {
							keyWordsBean.getKeywords(),
							keyWordsBean.getType() + "" }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
			ContentValues contentValues;
			// Rows are keyed by the pair of keywords and type: searching the same word twice under
			// type 1 leaves one row with the newer searchtime, while the same word under type 2
			// gets a row of its own.
			if (count > 0) { // 存在相同就更改检索时间
				contentValues = new ContentValues();
				contentValues.put("searchtime", keyWordsBean.getSearchtime());
				db.update("search_history", contentValues,
						"keywords=? and type=?", new String[] {
								keyWordsBean.getKeywords(),
								keyWordsBean.getType() + "" });
			} else { // 否则插入一条新记录
				contentValues = new ContentValues();
				contentValues.put("keywords", keyWordsBean.getKeywords());
				contentValues.put("searchtime", keyWordsBean.getSearchtime());
				contentValues.put("type", keyWordsBean.getType());
				db.insert("search_history", null, contentValues);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据搜索历史类型根据时间降序查询关键词
	 * 
	 * @param type
	 * @return
	 */
	public List<KeyWordsBean> queryKeyWords(int type) {
		List<KeyWordsBean> list = new ArrayList<KeyWordsBean>();
		try {
			// searchtime is a text column, so desc sorts by string comparison, which follows time
			// order only when all stored times share one fixed-width format; type is not read
			// back, so the returned beans keep their default type.
			Cursor cursor = db.query("search_history", new String[] {
					"keywords", "searchtime" }, "type=?",
					new String[] { type + "" }, null, null, "searchtime desc");
			if (cursor != null) {
				KeyWordsBean kwb = null;
				while (cursor.moveToNext()) {
					kwb = new KeyWordsBean();
					kwb.setKeywords(cursor.getString(0));
					kwb.setSearchtime(cursor.getString(1));
					list.add(kwb);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 删除某一种类型的关键字
	 * 
	 * @param type
	 */
	public void deleteKeyWords(int type) {
		try {
			db.delete("search_history", "type=?", new String[] { type + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某一种类型的某一个关键字
	 * 
	 * @param keywords
	 * @param type
	 */
	public void deleteKeyWords(String keywords, int type) {
		try {
			db.delete("search_history", "keywords=? and type=?", new String[] {
					keywords, type + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
