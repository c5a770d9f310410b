/*
 * Stores, reads, counts, updates and deletes goods-source records in the SQLite table
 * DataGoodsinfo through a database handle passed in by the caller. Rows are written from a
 * DataGoodsinfo object's getters and read back into new objects column by column. Delete, update
 * and count find rows by their Infoid, while the two read methods take the whole table. Each data
 * method catches its own exceptions and returns its starting value instead: 0, a blank object or
 * an empty list. delTRUNCATE empties the table and resets its autoincrement counter.
 */
package com.cq.dddh.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cq.dddh.entity.DataGoodsinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 货源信息表操作
 */
public class DataGoodsinfoDB {
    /**
     * The shared handle set by the constructor; no method here opens or closes it, so the caller
     * owns its lifetime.
     */
    public SQLiteDatabase db;
    public DataGoodsinfoDB(SQLiteDatabase db) {
        this.db = db;
    }
    /**添加  返回新添加行的ID**/
    public int AddGoodsinfo(DataGoodsinfo c){
        // Stays 0 if an exception is thrown before the insert; SQLiteDatabase.insert itself
        // returns the new row id, or -1 on failure, narrowed to int here.
        int cont = 0;//新添加行的ID
        try {
            // _id is not put, so the database assigns it; each key must match a column name in the
            // table.
            ContentValues cv = new ContentValues();
            cv.put("Infoid", c.getInfoid());
            cv.put("Phone", c.getPhone());
            cv.put("Goodsname", c.getGoodsname());
            cv.put("Goodstype", c.getGoodstype());
            cv.put("Releasetime", c.getReleasetime());
            cv.put("Amount", c.getAmount());
            cv.put("Unit", c.getUnit());
            cv.put("Cartype", c.getCartype());
            cv.put("begin_county", c.getBegin_county());
            cv.put("begin_town", c.getBegin_town());
            cv.put("begin_address", c.getBegin_address());
            cv.put("end_county", c.getEnd_county());
            cv.put("end_town", c.getEnd_town());
            cv.put("end_address", c.getEnd_address());
            cv.put("Remark", c.getRemark());
            cv.put("Flag", c.getFlag());
            cont = (int) db.insert("DataGoodsinfo", null, cv);
        }catch (Exception e){
        }
        return cont;
    }
    /**查询对象返回（没有返回空对象）
     * **/
    public DataGoodsinfo SelectGoodsinfo(){
        // Created before the query, so an empty table or a failed query gives a blank object
        // rather than null.
        DataGoodsinfo d = new DataGoodsinfo();
        try {
            Cursor cursor = db.query("DataGoodsinfo",null,null,null,null,null,null);
            if (cursor != null) {
                // Every row overwrites the same fields of d, so with three rows the result holds
                // the values of the third row in cursor order.
                while (cursor.moveToNext()) {
                    d.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    d.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
                    d.setBegin_address(cursor.getString(cursor.getColumnIndex("begin_address")));
                    d.setBegin_county(cursor.getString(cursor.getColumnIndex("begin_county")));
                    d.setBegin_town(cursor.getString(cursor.getColumnIndex("begin_town")));
                    d.setCartype(cursor.getString(cursor.getColumnIndex("Cartype")));
                    d.setEnd_address(cursor.getString(cursor.getColumnIndex("end_address")));
                    d.setEnd_county(cursor.getString(cursor.getColumnIndex("end_county")));
                    d.setEnd_town(cursor.getString(cursor.getColumnIndex("end_town")));
                    d.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    d.setGoodsname(cursor.getString(cursor.getColumnIndex("Goodsname")));
                    d.setGoodstype(cursor.getString(cursor.getColumnIndex("Goodstype")));
                    d.setInfoid(cursor.getInt(cursor.getColumnIndex("Infoid")));
                    d.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                    d.setReleasetime(cursor.getString(cursor.getColumnIndex("Releasetime")));
                    d.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
                    d.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                }
            }
            cursor.close();
        }catch (Exception e){
        }
        return d;
    }

    /**查询列表（为空返回长度为0的空List）
     * **/
    public List<DataGoodsinfo> SelectDataGoodsinfoList(){
        // Returned even when the query fails, so callers get an empty list, never null.
        List<DataGoodsinfo> listLa = new ArrayList<>();
        try {
            Cursor cursor = db.query("DataGoodsinfo",null,null,null,null,null,null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // A fresh object per row keeps the list entries from sharing fields.
                    DataGoodsinfo d = new DataGoodsinfo();
                    d.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                    d.setAmount(cursor.getString(cursor.getColumnIndex("Amount")));
                    d.setBegin_address(cursor.getString(cursor.getColumnIndex("begin_address")));
                    d.setBegin_county(cursor.getString(cursor.getColumnIndex("begin_county")));
                    d.setBegin_town(cursor.getString(cursor.getColumnIndex("begin_town")));
                    d.setCartype(cursor.getString(cursor.getColumnIndex("Cartype")));
                    d.setEnd_address(cursor.getString(cursor.getColumnIndex("end_address")));
                    d.setEnd_county(cursor.getString(cursor.getColumnIndex("end_county")));
                    d.setEnd_town(cursor.getString(cursor.getColumnIndex("end_town")));
                    d.setFlag(cursor.getInt(cursor.getColumnIndex("Flag")));
                    d.setGoodsname(cursor.getString(cursor.getColumnIndex("Goodsname")));
                    d.setGoodstype(cursor.getString(cursor.getColumnIndex("Goodstype")));
                    d.setInfoid(cursor.getInt(cursor.getColumnIndex("Infoid")));
                    d.setPhone(cursor.getString(cursor.getColumnIndex("Phone")));
                    d.setReleasetime(cursor.getString(cursor.getColumnIndex("Releasetime")));
                    d.setRemark(cursor.getString(cursor.getColumnIndex("Remark")));
                    d.setUnit(cursor.getString(cursor.getColumnIndex("Unit")));
                    listLa.add(d);
                }
            }
            cursor.close();
        }catch (Exception e){
        }
        return listLa;
    }
    /**删除（删除了几行）
     * **/
    public int DeleteDataGoodsinfo(DataGoodsinfo c){
        int cont = 0;//删除了几行
        try {
            // Removes every row whose Infoid equals the given one and returns how many went; 0
            // means no match or an exception.
            cont = db.delete("DataGoodsinfo", "Infoid='" + c.getInfoid() + "'", null);
        }catch (Exception e){
        }
        return cont;
    }
    /**修改
     *修改了几行
     * **/
    public int UpDataDataGoodsinfo(DataGoodsinfo c){
        int cont = 0;// 修改了几行
        try {
            ContentValues cv = new ContentValues();
            // Infoid is written back too, so the matched rows keep the same key they were found
            // by.
            cv.put("Infoid", c.getInfoid());
            cv.put("Phone", c.getPhone());
            cv.put("Goodsname", c.getGoodsname());
            cv.put("Goodstype", c.getGoodstype());
            cv.put("Releasetime", c.getReleasetime());
            cv.put("Amount", c.getAmount());
            cv.put("Unit", c.getUnit());
            cv.put("Cartype", c.getCartype());
            cv.put("begin_county", c.getBegin_county());
            cv.put("begin_town", c.getBegin_town());
            cv.put("begin_address", c.getBegin_address());
            cv.put("end_county", c.getEnd_county());
            cv.put("end_town", c.getEnd_town());
            cv.put("end_address", c.getEnd_address());
            cv.put("Remark", c.getRemark());
            cv.put("Flag", c.getFlag());
            // Rewrites every listed column on all rows with this Infoid; a result of 0 means no
            // row had that Infoid.
            cont= db.update("DataGoodsinfo",cv, "Infoid='" +c.getInfoid() +"'" , null);
        }catch (Exception e){
        }
        return cont;
    }
    /**查询数据
     *返回查询到的数据数
     * **/
    public int SelectCont(DataGoodsinfo c){
        int Num = 0;
        try {
            // count(*) is aliased as num so getColumnIndex can find it; the aggregate gives one
            // row, e.g. two rows with Infoid 7 give "2".
            Cursor cursor = db.query("DataGoodsinfo", new String[]{"count(*) as num"}, "Infoid='" + c.getInfoid() + "'", null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex("num"));
                    // Read as a string and parsed; the loop runs once because the count query
                    // returns a single row.
                    Num = Integer.parseInt(value);
                }
            }
            cursor.close();
        }catch (Exception e){
        }

        return Num;
    }
    /**清空表并重置自增序号**/
    public void delTRUNCATE(){
        try{
            // Deleting all rows does not reset the autoincrement counter, hence the next step.
            db.delete("DataGoodsinfo", null, null);
            ContentValues cv = new ContentValues();
            cv.put("seq", "0");
            // Setting seq to 0 in sqlite_sequence makes the next insert get _id 1; if that table
            // has no row for DataGoodsinfo the update changes nothing, and any failure is ignored.
            db.update("sqlite_sequence", cv,"name='DataGoodsinfo'", null);
        }catch (Exception e){

        }
    }
}
