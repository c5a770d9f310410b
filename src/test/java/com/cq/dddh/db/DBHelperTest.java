/*
 * Checks that a fresh DBHelper database holds the imported address tree. Provinces sit under
 * parent id 0 and grouped counties under a city, with towns under a county. A town can be found by
 * id along with its county's name, and the county row is stored exactly once.
 */
package com.cq.dddh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.AppTest;
import com.cq.dddh.bean.AddressBean;
import com.cq.dddh.bean.CountyBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DBHelperTest extends AppTest {

	@Test
	public void createsTablesAndImportsAddressesOnce() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		CountyAddressDB caDB = new CountyAddressDB(db);
		List<AddressBean> provinces = caDB.queryCountyAddressByUpId(0);
		assertTrue(provinces.size() >= 3);
		// 重庆 → 重庆市 → 区 → 镇, each level offers a choice
		List<AddressBean> counties = caDB.queryAllAdressForGroup(500000, 2, true).get(0).getChildrenList();
		assertTrue(counties.size() >= 3);
		assertTrue(caDB.queryCountyAddressByUpId(counties.get(0).getId()).size() >= 2);
		CountyBean town = caDB.findCountyWithUpNameById("500106001");
		assertEquals("小龙坎", town.getCountyName());
		assertEquals("沙坪坝区", town.getUpCountyName());
		// count reads the single value of a count query; exactly one row with id 500106 shows the
		// import added no duplicate.
		assertEquals(1, count(db, "select count(*) from base_address where id=500106"));
	}

	private static int count(SQLiteDatabase db, String sql) {
		android.database.Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
