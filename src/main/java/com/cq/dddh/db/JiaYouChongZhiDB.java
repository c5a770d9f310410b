/*
 * Keeps a history of fuel-card numbers in the table oilcard_history, one row per card with the
 * time it was last used. The constructor creates the table if sqlite_master shows it missing, so
 * the other methods can run against it straight away. addCarId inserts a new card or refreshes the
 * time of a known one, and queryChongZhiOilCard lists cards newest first, optionally filtered by a
 * substring. saveOilCardList adds only the cards not already listed.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 加油充值从数据库查询加油卡号历史记录
 */
public class JiaYouChongZhiDB {

    private SQLiteDatabase db;

    public JiaYouChongZhiDB(SQLiteDatabase db) {
        this.db = db;
        carIdTableExsit();
    }

    /**
     * Counts tables named oilcard_history in sqlite_master; a count of 0 leads to creating the
     * table with two text columns.
     */
    private void carIdTableExsit() {
        int nCount = 0;
        String sql = "select count(*) from sqlite_master where name='oilcard_history'";
        try {
            Cursor cursor3 = db.rawQuery(sql, null);
            if (cursor3 != null) {
                if (cursor3.moveToNext()){
                    nCount = cursor3.getInt(0);
                }
                cursor3.close();
            }
            // 小于1表示该表不存在
            if (nCount < 1) {
                db.execSQL("create table oilcard_history(oilcardID text,searchtime text)");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  void addCarId(String oilcar_id){
        int nCount=0;
        try{
            // Counts existing rows for this card, with the id bound as a parameter.
            Cursor cursor2= db.query("oilcard_history",new String[]{"count(*)"},"oilcardID=?",
                    new String[]{oilcar_id},null,null,null);
            if(cursor2 != null){
                while (cursor2.moveToNext()){
                    nCount=cursor2.getInt(0);
                }
                cursor2.close();
            }
            // A known card only has searchtime refreshed, so it keeps one row and moves to the top
            // of the newest-first list.
            if(nCount > 0){//已经存在
                ContentValues contentValues=new ContentValues();
                // Zero-padded fields make text order match time order, which the "searchtime desc"
                // sort depends on.
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                contentValues.put("searchtime",sdf.format(new Date()));
                db.update("oilcard_history",contentValues,"oilcardID=?",new String[]{oilcar_id});
            }else{
                ContentValues contentValues=new ContentValues();
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                contentValues.put("oilcardID",oilcar_id);
                contentValues.put("searchtime",sdf.format(new Date()));
                db.insert("oilcard_history",null,contentValues);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * @method queryChongZhiOilCard 从数据库中获取加油卡号经常在数据库里进行查询
     *
     * @param cardId 查询数据库中的关键字
     * @return List<String>进行返回查询到的加油卡号
     **/
    public List<String> queryChongZhiOilCard(String cardId) {
        List<String> list = new ArrayList<String>();
        try{
            Cursor cursor;
            // An empty string returns every stored card.
            if ("".equals(cardId)) {
                cursor = db.query("oilcard_history", new String[]{"oilcardID", "searchtime"}, null, null,
                        null, null, "searchtime desc");
            } else {
                // Substring match: "12" finds "0012345"; a % or _ typed in cardId also acts as a
                // wildcard.
                cursor = db.query("oilcard_history", new String[]{"oilcardID", "searchtime"}, "oilcardID like ?",
                        new String[] {"%" + cardId + "%" }, null, null, "searchtime desc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String oilCardID = cursor.getString(cursor.getColumnIndex("oilcardID"));
                    list.add(oilCardID);
                }
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @method deleteChongZhiOilCard 删除数据库中的加油卡号
     *
     * @param cardId 删除数据库中的关键字
     **/
    public void deleteChongZhiOilCard(String cardId) {
        // Unlike the other methods, this catches nothing, so a database error reaches the caller.
        db.delete("oilcard_history", "oilcardID = ? ", new String[] { cardId });
    }

    public void saveOilCardList(List<String> oilCardList) {
        // The stored list is read once, so cards already stored keep their old time; a card
        // repeated in the input is inserted first and then only has its time updated by addCarId.
        List<String> list = queryChongZhiOilCard("");
        for (String oilcard: oilCardList) {
            if (!list.contains(oilcard)) {
                addCarId(oilcard);
            }
        }
    }
}
