/*
 * Stores a user's recent contacts in the recent_contact table, each row tied to the owner's phone
 * and the contact's link_phone. queryRecentContactCount and updateRecentContactLinkTime match rows
 * by that phone pair. The star and delete methods address a single row by its _id, which
 * queryMyRecentContact copies into each bean. Every method catches exceptions, prints them, and
 * returns 0 or an empty list.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.bean.RecentContactBean;

import java.util.ArrayList;
import java.util.List;

public class RecentContactDB {
	
	private SQLiteDatabase db;
	
	public RecentContactDB(SQLiteDatabase db){
		
		this.db=db;
	}
	
	/**
	 * Always inserts a new row; returns the rowid cast to int, -1 if SQLite rejects it, or 0 on an
	 * exception. Nothing here checks whether the phone and link_phone pair is already stored.
	 */
	public int addRecentContact(RecentContactBean rcb){
		int cont=0;
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("phone", rcb.getPhone());
			contentValues.put("link_name", rcb.getLink_name());
			contentValues.put("link_phone", rcb.getLink_phone());
			contentValues.put("remark", rcb.getRemark());
			contentValues.put("link_time", rcb.getLink_time());
			
			contentValues.put("name_header", rcb.getName_header());
			contentValues.put("star_flag", rcb.getStar_flag());
			contentValues.put("name_header_chinese", rcb.getName_header_chinese());
			
			cont=(int)db.insert("recent_contact", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	}
	
	public List<RecentContactBean> queryMyRecentContact(String phone){
		List<RecentContactBean> listRCB=new ArrayList<RecentContactBean>();
		try {
			// Sort keys apply in this order, each ascending: star_flag, then name_header,
			// name_header_chinese and link_time. A contact with star_flag 0 lists before one with
			// 1 whatever the names, and ties fall through to the later keys.
			Cursor cursor=db.query("recent_contact", new String[]{"_id","phone","link_name","link_phone",
					                "remark","link_time","name_header","star_flag","name_header_chinese"}, 
					                "phone=?", new String[]{phone}, null, null, 
					                "star_flag,name_header,name_header_chinese,link_time");
			if(cursor!=null){
				while (cursor.moveToNext()) {
					RecentContactBean rcb=new RecentContactBean();
					rcb.setId(cursor.getInt(0));
					rcb.setPhone(cursor.getString(1));
					rcb.setLink_name(cursor.getString(2));
					rcb.setLink_phone(cursor.getString(3));
					rcb.setRemark(cursor.getString(4));
					rcb.setLink_time(cursor.getString(5));
					rcb.setName_header(cursor.getString(6));
					rcb.setStar_flag(cursor.getInt(7));
					rcb.setName_header_chinese(cursor.getString(8));
					listRCB.add(rcb);
				}
				
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listRCB;
	}
	
	/**
	 * Sets link_time on every row for this owner and contact pair and returns how many rows
	 * changed; 0 means the pair is not stored.
	 */
	public int updateRecentContactLinkTime(RecentContactBean rcb){
		int cont=0;
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("link_time", rcb.getLink_time());
			cont=db.update("recent_contact", contentValues, "phone=? and link_phone=?", new String[]{rcb.getPhone(),rcb.getLink_phone()});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Matches by _id, so the bean must carry the id filled in by queryMyRecentContact; a bean with
	 * id 0 matches only a row whose _id is 0.
	 */
	public int updateRecentContactStar(RecentContactBean rcb){
		int cont=0;
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("star_flag", rcb.getStar_flag());
			cont=db.update("recent_contact", contentValues, "_id=?", new String[]{rcb.getId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cont;
	}
	
	/**
	 * Deletes the single row with the bean's _id; no other field is used to match.
	 */
	public int deleteRecentContact(RecentContactBean rcb){
		int cont=0;
		try {
			ContentValues contentValues=new ContentValues();
			contentValues.put("star_flag", rcb.getStar_flag());
			cont=db.delete("recent_contact", "_id=?", new String[]{rcb.getId()+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cont;
	}
	
	/**
	 * Counts rows for the owner and contact pair, the same rows updateRecentContactLinkTime
	 * changes; count(*) yields one row, so the loop reads it once.
	 */
	public int queryRecentContactCount(RecentContactBean rcb){
		int count = 0;
		try {
			Cursor cursor=db.query("recent_contact", new String[]{"count(*) c"}, "phone=? and link_phone=?", 
					new String[]{rcb.getPhone(),rcb.getLink_phone()}, null, null, null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					count=cursor.getInt(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

}
