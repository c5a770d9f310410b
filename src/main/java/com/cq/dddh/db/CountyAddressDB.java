/*
 * Reads the administrative regions stored in the SQLite table base_address, where each row has an
 * id, a name, a parent id (upid), centre coordinates and a level, and turns rows into AddressBean
 * or CountyBean objects. Some methods look up a single row or the direct children of a parent.
 * Others self-join the table to attach parent and grandparent names. The tree methods call
 * queryAllAdressForGroup recursively to nest child lists. All methods share one database handle
 * that the caller supplies.
 */
package com.cq.dddh.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CountyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区域sqlite数据库操作类
 *
 */
public class CountyAddressDB {

	/**
	 * Handle passed in by the caller and used by every query; this class never opens or closes it,
	 * so it must stay open while any method runs.
	 */
	private SQLiteDatabase db;

	public CountyAddressDB(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * 根据行政区域id查询该区域的下级区域
	 * 
	 * @param upId
	 *            行政区域id
	 * @return 行政区域
	 */
	public List<AddressBean> queryCountyAddressByUpId(int upId) {
		// Stays empty when no row has the given parent or when the query throws, so callers get an
		// empty list rather than null.
		List<AddressBean> list = new ArrayList<AddressBean>();
		try {
			// The int id is bound as a string argument, so upId 500 is passed as "500".
			Cursor cursor = db.query("base_address", new String[] { "id", "name", "upid", "center_lng", "center_lat", "level" },
					"upid=?", new String[] { upId + "" }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					AddressBean bean = new AddressBean();
					bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					bean.setAddress(cursor.getString(cursor.getColumnIndex("name")));
					bean.setUpId(cursor.getInt(cursor.getColumnIndex("upid")));
					bean.setCenter_lng(cursor.getDouble(cursor.getColumnIndex("center_lng")));
					bean.setCenter_lat(cursor.getDouble(cursor.getColumnIndex("center_lat")));
					bean.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

					list.add(bean);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据区县id查询具体区县信息
	 * 
	 * @param id
	 *            区县id
	 * @return 区县信息
	 */
	public AddressBean findCountyAddressById(int id) {
		// Null is returned when no row matches or the query throws; if several rows share the id,
		// each row overwrites the bean and the last one wins.
		AddressBean info = null;
		try {
			Cursor cursor = db.query("base_address", new String[] { "id", "name", "upid", "center_lng", "center_lat", "level" }, "id=?",
					new String[] { id + "" }, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					info = new AddressBean();
					info.setId(cursor.getInt(cursor.getColumnIndex("id")));
					info.setAddress(cursor.getString(cursor.getColumnIndex("name")));
					info.setUpId(cursor.getInt(cursor.getColumnIndex("upid")));
					info.setCenter_lng(cursor.getDouble(cursor.getColumnIndex("center_lng")));
					info.setCenter_lat(cursor.getDouble(cursor.getColumnIndex("center_lat")));
					info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));

				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 根据区县id查询区县名称和上级区县名称
	 * 
	 * @param id
	 *            区县id
	 * @return CountyBean
	 */
	public CountyBean findCountyWithUpNameById(String id) {
		// Returned even when no row matches, with its fields left at their defaults.
		CountyBean info = new CountyBean();
		// Self left join where b2 is the parent row, so upname is the parent's name, or null when
		// upid matches no row.
		Cursor cursor = db.rawQuery(
				"select b1.id id,b1.name name,b1.upid upid,b2.name upname from base_address b1 left join base_address b2 on b1.upid=b2.id where b1.id=?",
				new String[] { id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				info.setCountyName((cursor.getString(cursor.getColumnIndex("name"))));
				info.setCountyId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("id"))));
				info.setUpCountyName((cursor.getString(cursor.getColumnIndex("upname"))));
				info.setUpCountyId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upid"))));
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * 查询指定上级区域下某一级别的地址，需要时递归查询下级，返回树形数据
	 * 
	 * @param upid
	 *            上级区域id
	 * @param level
	 *            区域级别
	 * @param isAllCity
	 *            是否递归查询下级（级别小于3时）
	 * @return 地址列表
	 */
	public List<AddressBean> queryAllAdressForGroup(int upid, int level, boolean isAllCity) {
		List<AddressBean> list = new ArrayList<AddressBean>();
		// Two left joins walk up the tree, with b2 as the parent and b3 as the grandparent, so one
		// row carries upname, upupid and upupname.
		String sql = "select b1.id id,b1.name name,b1.upid upid,b2.name upname,b3.id upupid,b3.name upupname from base_address b1 ";
		sql += "left join base_address b2 on b1.upid=b2.id ";
		sql += "left join base_address b3 on b2.upid=b3.id ";
		sql += "where b1.level=? and b1.upid=?";

		Cursor cursor = db.rawQuery(sql, new String[] { level + "", upid + "" });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AddressBean bean = new AddressBean();
					bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					bean.setAddress(cursor.getString(cursor.getColumnIndex("name")));
					bean.setUpId(cursor.getInt(cursor.getColumnIndex("upid")));
					bean.setUpName(cursor.getString(cursor.getColumnIndex("upname")));
					bean.setUpUpId(cursor.getInt(cursor.getColumnIndex("upupid")));
					bean.setUpUpName(cursor.getString(cursor.getColumnIndex("upupname")));
					// Recursion stops at level 3. A call at level 1 loads level-2 children under
					// each row, each of those loads level-3 children, and the level-3 call adds
					// none. Each child query runs on the same db while this cursor is still open.
					if (isAllCity && level < 3) {
						System.out.println("-----------------" + bean.getAddress());
						bean.setChildrenList(queryAllAdressForGroup(bean.getId(), level + 1, isAllCity));
					}
					// The level comes from the argument rather than a column; it matches the row
					// because the WHERE clause filters on it.
					bean.setLevel(level);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the cursor even when reading a row throws.
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 查询所有区县地址，用于grid显示，不用递归
	 * 
	 * @return 区县地址列表
	 */
	public List<AddressBean> queryAllAdressForGrid() {
		List<AddressBean> list = new ArrayList<AddressBean>();
		String sql = "select b1.id id,b1.name name,b1.upid upid,b2.name upname,b3.id upupid,b3.name upupname from base_address b1 ";
		sql += "left join base_address b2 on b1.upid=b2.id ";
		sql += "left join base_address b3 on b2.upid=b3.id ";
		// No bind arguments are needed because the level is fixed at 3 in the SQL text, and
		// setLevel below uses the same constant.
		sql += "where b1.level=3";

		Cursor cursor = db.rawQuery(sql, new String[] {});
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AddressBean bean = new AddressBean();
					bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					bean.setAddress(cursor.getString(cursor.getColumnIndex("name")));
					bean.setUpId(cursor.getInt(cursor.getColumnIndex("upid")));
					bean.setUpName(cursor.getString(cursor.getColumnIndex("upname")));
					bean.setUpUpId(cursor.getInt(cursor.getColumnIndex("upupid")));
					bean.setUpUpName(cursor.getString(cursor.getColumnIndex("upupname")));
					bean.setLevel(3);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}

		}
		return list;
	}

	/**
	 * 按上上级区域id查询某一级别的地址，需要时递归查询下级
	 * 
	 * @param upid
	 *            上上级区域id
	 * @param level
	 *            区域级别
	 * @param isAllCity
	 *            是否递归查询下级（级别小于3时）
	 * @return 地址列表
	 */
	public List<AddressBean> queryAllAdress(int upid, int level, boolean isAllCity) {
		List<AddressBean> list = new ArrayList<AddressBean>();
		String sql = "select b1.id id,b1.name name,b1.upid upid,b2.name upname,b3.id upupid,b3.name upupname from base_address b1 ";
		sql += "left join base_address b2 on b1.upid=b2.id ";
		sql += "left join base_address b3 on b2.upid=b3.id ";
		// Filters on the grandparent (b2.upid), not the parent, so upid 1 with level 3 returns
		// level-3 rows two steps below region 1.
		sql += "where b1.level=? and b2.upid=?";

		Cursor cursor = db.rawQuery(sql, new String[] { level + "", upid + "" });
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					AddressBean bean = new AddressBean();
					bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					bean.setAddress(cursor.getString(cursor.getColumnIndex("name")));
					bean.setUpId(cursor.getInt(cursor.getColumnIndex("upid")));
					bean.setUpName(cursor.getString(cursor.getColumnIndex("upname")));
					bean.setUpUpId(cursor.getInt(cursor.getColumnIndex("upupid")));
					bean.setUpUpName(cursor.getString(cursor.getColumnIndex("upupname")));
					if (isAllCity && level < 3) {
						// Children are loaded by their direct parent id through
						// queryAllAdressForGroup, unlike this method's grandparent filter.
						bean.setChildrenList(queryAllAdressForGroup(bean.getId(), level + 1, isAllCity));
					}
					bean.setLevel(level);
					list.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return list;
	}
}
