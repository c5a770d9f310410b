/*
 * Builds and maintains the app's local SQLite database, the file dddh.db at schema version 20,
 * through Android's SQLiteOpenHelper callbacks. onCreate runs every CREATE statement, then passes
 * four tables through check-and-rebuild helpers, then loads base_address rows from a bundled asset
 * script and copies them into regions. onUpgrade does the same rebuild and reload, plus a rebuild
 * of order_of_server_push, but only when the target version is 20, leaving every other table's
 * data alone. The asset import reads the context field, which the one-argument constructor stores.
 */
package com.cq.dddh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBHelper extends SQLiteOpenHelper {
	private final static String dbName = "dddh.db"; // 数据库名称
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, but onUpgrade only
	 * acts when newVersion equals 20, so a new number needs a matching branch there.
	 */
	private final static int verSion = 20;	// 数据库版本号
	/**
	 * Kept so onCreate and onUpgrade can open the asset file; the callbacks get no Context of
	 * their own.
	 */
	private Context context;
	
	/**
	 * Columns declared without a type, such as Phone here, get no type affinity in SQLite, so
	 * values are stored in whatever type they are bound with.
	 */
	private final String CREATE_USER_TABLE_SQL = "create table BaseUser(_id integer primary key autoincrement,Id integer,Phone,Loginpwd,Nickname,Usertype integer,D_money integer,A_rate integer,E_value integer,registTimeName,SFZ,sfz_flag,Sex,Birthday,Folk,Address,SFZ_enddate,JSZ_enddate,Remark)";
	private final String CREATE_CAR_TABLE_SQL = "create table BaseCAR(_id integer primary key autoincrement,Id integer,Phone,Carid,Cartype,Loads,Length,XSZ_enddate,YYZ_enddate,BXD_enddate,Remark)";
	private final String CREATE_CARANNEX_TABLE_SQL = "create table CarAnnex(_id integer primary key autoincrement,Id integer,Annextype integer,url)";
	private final String CREATE_GOODSINFO_TABLE_SQL = "create table DataGoodsinfo(_id integer primary key autoincrement,Infoid integer,Phone,Goodsname,Goodstype,Releasetime,Amount,Unit,Cartype,begin_county,begin_town,begin_address,end_county,end_town,end_address,Remark,Flag integer)";
	private final String CREATE_USERANNEX_TABLE_SQL = "create table UserAnnex(_id integer primary key autoincrement,Id integer,Annextype,url)";
	/**
	 * 地区信息表 （存储所有的地区数据，包括省、县、乡）
	 * */
	private final String CREATE_REGIONS_TABLE_SQL = "create table regions(id integer primary key,regions_name text,pid integer)";
	/** 地区信息表的数据取自导入的base_address */
	private final String FILL_REGIONS_SQL = "insert or replace into regions(id,regions_name,pid) select id,name,upid from base_address";
	/**
	 * 接单列表
	 * */
	private final String CREATE_ORDEROFTRANSFER_TABLE_SQL = "create table order_of_transfer(infoId integer primary key,"
			+ "phone text,"
			+ "publisherName text," 
			+ "beginCounty text,"
			+ "beginTown text,"
			+ "beginAddress text,"
			+ "carType text,"
			+ "distance text,"
			+ "mileage text,"
			+ "endCounty text,"
			+ "endTown text,"
			+ "endAddress text,"
			+ "amount text,"
			+ "goodsName text,"
			+ "goodsType text,"
			+ "releaseTime text,"
			+ "remark text,"
			+ "unit text,"
			+ "price integer,"
			+ "imgurl text,"
			+ "audiourl text,"
			+ "cr_value integer,"
			+ "recvgoodsphone text,"
			+ "begin_lng decimal(10,6),"
			+ "begin_lat decimal(10,6),"
			+ "end_lat decimal(10,6),"
			+ "end_lng decimal(10,6))";
	
	/**
	 * app服务器推送列表
	 * */
	private final String CREATE_ORDEROFSERVERPUSH_TABLE_SQL = "create table order_of_server_push(infoId integer primary key,"
			+ "goodsTypeId text," 
			+ "releaseTime text,"
			+ "endAddress text,"
			+ "distance integer,"
			+ "recvTime text,"
			+ "message_status integer)";
	
	/**
	 * 商户收到的消息列表
	 * */
	private final String CREATE_MESSAGE_TABLE_SQL = "create table message(msgId integer primary key,"
			+ "infoId interger," 
			+ "sendPhone text,"	//自己的电话
			+ "recvPhone text,"	//别人的电话
			+ "msg text,"
			+ "msgTime text,"
			+ "msgType integer,"
			+ "sendUserName text,"
			+ "isServer integer,"
			+ "recvTime text)";
	
	/**
	 * 缓存广告的图链表
	 * */
	private final String CREATE_ADVERTISEMENT_JPG_TABLE_SQL = "create table jpg(jpgId integer,"
			+ "jpgUrl text)";
	
	/**
	 * 默认起货地址
	 * */
	private final String CREATE_DEFAULT_STARTADDRESS_TABLE_SQL = "create table startaddress(id integer primary key autoincrement," 
			+ "countyname text," 
			+ "countyid integer," 
			+ "townname text,"
			+ "townid integer," 
			+ "detailaddress text)";
	
	/**
	 * 默认收货地址
	 * */
	private final String CREATE_DEFAULT_ENDADDRESS_TABLE_SQL = "create table endaddress(id integer primary key autoincrement," 
			+ "countyname text," 
			+ "countyid integer," 
			+ "townname text,"
			+ "townid integer," 
			+ "detailaddress text," 
			+ "endphone text," 
			+ "endname text)";
	
	/**
	 * 最近发货人链表
	 * */
	private final String CREATE_RECENT_CONTACT_SQL = "create table recent_contact(_id integer primary key autoincrement," 
			+ "phone text," 
			+ "link_name text,"
			+ "link_phone text,"
			+ "remark text,"
			+ "link_time text,"
			+ "name_header text,"
			+ "star_flag integer,"
			+ "name_header_chinese text)";
	
	/**
	 * 自己的用户
	 * */
	private final String CREATE_BASE_USER_SQL = "create table base_user(phone text, " 
			+ "loginPwd text," 
			+ "nickName text," 
			+ "headurl text,"
			+ "name text," 
			+ "userType integer," 
			+ "d_money integer," 
			+ "a_rate integer," 
			+ "e_value integer," 
			+ "sfz text," 
			+ "birthday text,"
			+ "folk text," 
			+ "address text," 
			+ "sex text," 
			+ "sfz_flag integer," 
			+ "usingflag integer," 
			+ "sfzurl_one text," 
			+ "sfzurl_two text," 
			+ "cr_value integer)";
	
	/**
	 * 车和用户的附件表
	 * */
	private final String CREATE_BASE_ANNEX_SQL = "create table base_annex(phone text," 
			+ "carid integer," 
			+ "type integer," 
			+ "url text)";
	
	/**
	 * 搜索历史表
	 * */
	private final String CREATE_SEARCH_HISTORY_SQL = "create table search_history(keywords text," 
			+ "searchtime text," 
			+ "type integer)";
	
	/**
	 * 车列表
	 * */
	private final String CREATE_BASE_CAR_SQL = "create table base_car(carId integer primary key," 
			+ "car text," 
			+ "phone text," 
			+ "carType text," 
			+ "loads float,"
			+ "length float,"
			+ "remark text,"
			+ "brand text,"
			+ "color text,"
			+ "county integer,"
			+ "countyName text,"
			+ "town integer,"
			+ "townName text,"
			+ "xsz_enddate text,"
			+ "yyz_enddate text,"
			+ "bxd_enddate text,"
			+ "xsz_flag integer,"
			+ "yyz_flag integer,"
			+ "bxd_flag integer,"
			+ "car_photo text)";
	
	/**
	 * 地址列表
	 * */
	private final String CREATE_BASE_COUNTY_ADDRESS = "create table base_address(id integer," 
			+ "name text," 
			+ "upid integer," 
			+ "center_lng decimal(10,6),"
			+ "center_lat decimal(10,6),"
			+ "level integer)";

	/**
	 * Opening is lazy: onCreate or onUpgrade runs on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, dbName, null, verSion);
		this.context = context;
	}
	/**
	 * Unlike the one-argument constructor, this one does not assign the context field that
	 * onCreate and onUpgrade pass to importFromAssets.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table references another, so creation order has no effect; each statement would throw
		// if its table existed, which a fresh database rules out.
		db.execSQL(CREATE_BASE_COUNTY_ADDRESS);
		db.execSQL(CREATE_USER_TABLE_SQL);
		db.execSQL(CREATE_CAR_TABLE_SQL);
		db.execSQL(CREATE_CARANNEX_TABLE_SQL);
		db.execSQL(CREATE_GOODSINFO_TABLE_SQL);
		db.execSQL(CREATE_USERANNEX_TABLE_SQL);
		db.execSQL(CREATE_REGIONS_TABLE_SQL);
		db.execSQL(CREATE_ORDEROFTRANSFER_TABLE_SQL);
		db.execSQL(CREATE_RECENT_CONTACT_SQL);
		db.execSQL(CREATE_MESSAGE_TABLE_SQL);
		db.execSQL(CREATE_ORDEROFSERVERPUSH_TABLE_SQL);
		db.execSQL(CREATE_BASE_ANNEX_SQL);
		db.execSQL(CREATE_BASE_USER_SQL);
		db.execSQL(CREATE_SEARCH_HISTORY_SQL);
		db.execSQL(CREATE_ADVERTISEMENT_JPG_TABLE_SQL);
		db.execSQL(CREATE_DEFAULT_STARTADDRESS_TABLE_SQL);
		db.execSQL(CREATE_DEFAULT_ENDADDRESS_TABLE_SQL);
		db.execSQL(CREATE_BASE_CAR_SQL);
		
		// Every table checked here was just created, so each helper counts 1 and takes the
		// drop-and-recreate branch, leaving the same empty schema.
		queryAddressTableExsit(db);
		queryOrderTableExsit(db);
		queryMessageTableExsit(db);
		queryUserTabeExsit(db);
		// Must follow the base_address rebuild, since the script's insert lines target that table.
		importFromAssets(context,"base_address.sql",db);
		// Copies id, name and upid into regions; insert or replace keys on the primary key id, so
		// if base_address holds id 5 twice, regions keeps one row with the later name. Run before
		// the import, it would copy nothing.
		db.execSQL(FILL_REGIONS_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other newVersion falls through with no change, so both schema and data stay as they
		// were.
		if(newVersion==20){
			// Each rebuilt table is dropped and recreated, so rows saved before the upgrade in
			// these five tables are lost.
			queryAddressTableExsit(db);
			queryOrderTableExsit(db);
			queryMessageTableExsit(db);
			queryUserTabeExsit(db);
			queryGoodsInfoTabeExsit(db);
			// base_address was emptied just above, so this reload does not stack rows on the old
			// ones; regions is not dropped, so ids missing from the new data keep their old rows.
			importFromAssets(context,"base_address.sql",db);
			db.execSQL(FILL_REGIONS_SQL);
		}
		
	}

	// 查询服务器推送表是否存在 不存在则创建，存在则删除后重建
	private void queryGoodsInfoTabeExsit(SQLiteDatabase db) {
		// count(*) over sqlite_master returns one row holding 0 or 1 for this name, and either
		// branch ends with an empty order_of_server_push.
		String sql = "select count(*) from sqlite_master where name='order_of_server_push'";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				// The aggregate yields exactly one row, so this loop runs once and count holds its
				// value.
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}

			// 如果没有表，创建order_of_server_push
			if (count < 1) {
				db.execSQL(CREATE_ORDEROFSERVERPUSH_TABLE_SQL);
			} else {
				// Dropping discards every pushed order stored so far.
				db.execSQL("drop table order_of_server_push");
				db.execSQL(CREATE_ORDEROFSERVERPUSH_TABLE_SQL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 查询保存用户的表是否存在 不存在则创建，存在则删除后重建
		private void queryUserTabeExsit(SQLiteDatabase db) {
			// Same check-and-rebuild as above for base_user, so the stored own-user row is cleared
			// each time.
			String sql = "select count(*) from sqlite_master where name='base_user'";
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
				}

				// 如果没有表，创建base_user
				if (count < 1) {
					db.execSQL(CREATE_BASE_USER_SQL);
				} else {
					db.execSQL("drop table base_user");
					db.execSQL(CREATE_BASE_USER_SQL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	//查询保存地区的表是否存在 不存在则创建，存在则删除后重建
	private void queryAddressTableExsit(SQLiteDatabase db) {
		// Same pattern for base_address; since that table has no key, dropping it is what keeps a
		// repeated import from duplicating every row.
		String sql = "select count(*) from sqlite_master where name='base_address'";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}

			// 如果没有表，创建base_address
			if (count < 1) {
				db.execSQL(CREATE_BASE_COUNTY_ADDRESS);
			} else {
				// Drop and recreate rather than delete rows, which also resets the columns to the
				// current definition.
				db.execSQL("drop table base_address");
				db.execSQL(CREATE_BASE_COUNTY_ADDRESS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 查询接单表是否存在 不存在则创建，存在则删除后重建
		private void queryOrderTableExsit(SQLiteDatabase db) {
			// Same pattern for order_of_transfer, clearing the cached list of accepted orders.
			String sql = "select count(*) from sqlite_master where name='order_of_transfer'";
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						count = cursor.getInt(0);
					}
					cursor.close();
				}

				// 如果没有表，创建order_of_transfer
				if (count < 1) {
					db.execSQL(CREATE_ORDEROFTRANSFER_TABLE_SQL);
				} else {
					db.execSQL("drop table order_of_transfer");
					db.execSQL(CREATE_ORDEROFTRANSFER_TABLE_SQL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	
	// 查询保存消息的表是否存在 不存在则创建，存在则删除后重建
	private void queryMessageTableExsit(SQLiteDatabase db) {
		// Same pattern for message, clearing stored messages.
		String sql = "select count(*) from sqlite_master where name='message'";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}

			// 如果没有表，创建message
			if (count < 1) {
				db.execSQL(CREATE_MESSAGE_TABLE_SQL);
			} else {
				db.execSQL("drop table message");
				db.execSQL(CREATE_MESSAGE_TABLE_SQL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	 /**
	  * Runs only single-line statements: a line is executed when it contains uppercase VALUES
	  * after its first character, so an insert spread over several lines, or one written with
	  * lowercase values, is skipped or fails. For example, a line reading INSERT INTO base_address
	  * VALUES (1,'a',0,0,0,1); runs, while a line beginning with VALUES does not.
	  */
	 public  void importFromAssets(Context context, String fileName, SQLiteDatabase db) {
	 // 通过assets资源返回一个inputStream
	        // 然后逐行读取
	        // 含有VALUES的行作为sql语句执行
	        BufferedReader bufReader = null;
	        try {
	            InputStream inputStream = context.getResources().getAssets()
	                    .open(fileName);
	            // No charset is given, so the platform default decodes the script.
	            InputStreamReader inputReader = new InputStreamReader(inputStream);
	            bufReader = new BufferedReader(inputReader);
	            String line = "";
	            while ((line = bufReader.readLine()) != null) {
	                // indexOf returns -1 when absent and 0 at the start, so both cases fail the
	                // greater-than-zero test.
	                if (line.indexOf("VALUES") > 0) {
	                    // A statement that throws ends the whole loop, so later lines in the file
	                    // are not imported.
	                    db.execSQL(line);
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            // Closing the reader also closes the wrapped asset stream; it is null only if
	            // opening the asset failed.
	            if (bufReader != null) {
	                try {
	                    bufReader.close();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
}
