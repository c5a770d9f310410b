/*
 * Caches transport orders in the order_of_transfer table, one row per infoId. savaInOrder turns a
 * GoodInfoBean into a row and uses queryExist to choose between update and insert. queryOrderData
 * reads rows back as OrderInfoBean pages of 20, while deleteOrder and clearOrder remove one row or
 * all of them. Only queryExist catches exceptions itself; the other methods have no try/catch of
 * their own, so errors raised by their database calls reach the caller.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.GoodInfoBean;
import com.cq.dddh.entity.OrderInfoBean;

import java.util.ArrayList;
import java.util.List;

public class OrderDB {
	
	/**
	 * Owned by the caller; this class does not create the order_of_transfer table or close the
	 * database.
	 */
	private SQLiteDatabase db;
	
	public OrderDB(SQLiteDatabase db){
		this.db=db;
	}
	
	/**
	 * Upsert keyed on infoId, and the meaning of the return value depends on the branch taken.
	 * When the row exists, it is the count of updated rows. Otherwise it is the rowid of the new
	 * row, or -1 if the insert fails. For example, saving infoId 42 twice returns a rowid the
	 * first time and 1 the second.
	 */
	public long savaInOrder(GoodInfoBean cgoods){
		
		long result;
		ContentValues values = new ContentValues();
		values.put("infoId", cgoods.getInfoId());
		values.put("phone", cgoods.getPhone());
		values.put("publisherName", cgoods.getPublisherName());
		values.put("beginCounty", cgoods.getBegin_county());
		values.put("beginTown", cgoods.getBegin_town());
		values.put("beginAddress", cgoods.getBegin_address());
		values.put("carType", cgoods.getCarType());
		values.put("distance", cgoods.getDistance());
		values.put("endCounty", cgoods.getEnd_county());
		values.put("endTown", cgoods.getEnd_town());
		values.put("endAddress", cgoods.getEnd_address());
		values.put("goodsName", cgoods.getGoodsName());
		values.put("goodsType", cgoods.getGoodsType());
		values.put("releaseTime", cgoods.getReleaseTime());
		values.put("remark", cgoods.getRemark());
		values.put("unit", cgoods.getUnit());
		values.put("amount", cgoods.getAmount());
		values.put("price", cgoods.getPrice());
		values.put("mileage", cgoods.getMileage());
		values.put("recvgoodsphone", cgoods.getRecvGoodsPhone());
		values.put("imgurl", cgoods.getImgUrl());
		values.put("audiourl", cgoods.getAudioUrl());
		values.put("begin_lat", cgoods.getBeginlat());
		values.put("begin_lng", cgoods.getBeginlng());
		values.put("end_lat", cgoods.getEndlat());
		values.put("end_lng", cgoods.getEndlng());
		// Choosing update when a row already exists keeps one row per infoId for orders written
		// through this method.
		if(queryExist(cgoods.getInfoId())>0){
			result = db.update("order_of_transfer", values, "infoId=?", new String[]{String.valueOf(cgoods.getInfoId())});
		}else{
			result = db.insert("order_of_transfer", null, values);
		}
		return result;
	}
	
	/**
	 * Returns how many rows hold this infoId, or 0 when none exist or the query throws;
	 * savaInOrder only checks whether it is above 0.
	 */
	public int queryExist(long infoid){
		String sql="select count(*) from order_of_transfer where infoid=" + infoid;
		int count = 0;
		
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		return count;
	}
	
	/**
	 * 查询infoId之后的20条库存运单
	 */
	public List<OrderInfoBean> queryOrderData(long nextBeginId) {
		// Page size is 20, keyed on infoId strictly greater than nextBeginId. For example, 0
		// returns up to 20 rows with infoId of 1 or more. For the next page, pass the largest
		// infoId already seen. Rows come back sorted by ascending infoId.
		List<OrderInfoBean> list=new ArrayList<OrderInfoBean>();
		
		// limit 0,20 means offset 0 and at most 20 rows; paging moves forward through the infoId
		// filter, not through the offset.
		Cursor cursor = db.rawQuery("select * from order_of_transfer where infoId>? order by infoId limit 0,20", new String[]{""+nextBeginId});
		
		if (cursor != null) {
			while (cursor.moveToNext()) {
				OrderInfoBean order = new OrderInfoBean();
				// Columns are found by name, so this read does not depend on the column order of
				// the table.
				order.setInfoId(cursor.getLong(cursor.getColumnIndex("infoId")));
				order.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				order.setPulisherName(cursor.getString(cursor.getColumnIndex("publisherName")));
				order.setBegin_county(cursor.getString(cursor.getColumnIndex("beginCounty")));
				order.setBegin_town(cursor.getString(cursor.getColumnIndex("beginTown")));
				order.setBegin_address(cursor.getString(cursor.getColumnIndex("beginAddress")));
				order.setCarType(cursor.getString(cursor.getColumnIndex("carType")));
				order.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				order.setEnd_county(cursor.getString(cursor.getColumnIndex("endCounty")));
				order.setEnd_town(cursor.getString(cursor.getColumnIndex("endTown")));
				order.setEnd_address(cursor.getString(cursor.getColumnIndex("endAddress")));
				order.setAmount(cursor.getString(cursor.getColumnIndex("amount")));
				order.setGoodsName(cursor.getString(cursor.getColumnIndex("goodsName")));
				order.setGoodsType(cursor.getString(cursor.getColumnIndex("goodsType")));
				order.setReleaseTime(cursor.getString(cursor.getColumnIndex("releaseTime")));
				order.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				order.setUnit(cursor.getString(cursor.getColumnIndex("unit")));
				order.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
				order.setMileage(cursor.getString(cursor.getColumnIndex("mileage")));
				order.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
				order.setAudioUrl(cursor.getString(cursor.getColumnIndex("audiourl")));
				order.setRecvGoodsPhone(cursor.getString(cursor.getColumnIndex("recvgoodsphone")));
				order.setBeginlat(cursor.getDouble(cursor.getColumnIndex("begin_lat")));
				order.setBeginlng(cursor.getDouble(cursor.getColumnIndex("begin_lng")));
				order.setEndlat(cursor.getDouble(cursor.getColumnIndex("end_lat")));
				order.setEndlng(cursor.getDouble(cursor.getColumnIndex("end_lng")));
				list.add(order);
			}
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * 删除运输
	 */
	public int deleteOrder(long infoId){
		
		// Returns the number of rows removed, 0 when no order has that infoId.
		return db.delete("order_of_transfer", "infoId=?", new String[]{infoId+""});
	}
	
	/**
	 * 删除全部运输
	 */
	public int clearOrder(){
		
		// A null where clause removes every row in the table.
		return db.delete("order_of_transfer", null, null);
	}

}
