/*
 * Stores ad payloads and daily tracking counts in the SQLite database api.db. The api_data table
 * holds payloads keyed by api id and ad type, and the track_data table holds one counter per api
 * id, ad type, track type and day. Callers get the shared helper from getInstance, and the data
 * methods read their database through that shared instance. Reading a payload through getAdData
 * removes its row. insertTrackData looks up today's row through queryTrackData and either raises
 * its count or adds a row starting at 1.
 */
package com.weltaria.api.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApiDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Positions matter: getAdData reads index 0 as the row id and the last entry as the payload.
	 */
	private static final String[] adColumns = {"_id", "api_id", "ad_type", "ad_data" };
	private static final String createAdTableSql = "create table " + "api_data" + "(" + 
			adColumns[0] + " INTEGER PRIMARY KEY autoincrement," +
			adColumns[1] + " INTEGER not null, " + 
			adColumns[2] + " VARCHAR(40) not null, " + 
			adColumns[3] + " TEXT);";
	
	/**
	 * Index 4 is the counter, which starts at 1, and index 5 is the yyyy-MM-dd day that
	 * queryTrackData matches against today.
	 */
	private static final String[] trackColumns = {"_id", "api_id", "ad_type", "track_type", "count", "day" };
	private static final String createTrackTableSql = "create table " + "track_data" + "(" +
			trackColumns[0] + " INTEGER PRIMARY KEY autoincrement," +
			trackColumns[1] + " INTEGER not null, " + 
			trackColumns[2] + " VARCHAR(40) not null, " + 
			trackColumns[3] + " VARCHAR(40) not null," + 
			trackColumns[4] + " INTEGER DEFAULT 1, " + 
			trackColumns[5] + " VARCHAR(40) );";
	
	/**
	 * The data methods use this field, not the object they are called on, so getInstance must have
	 * run before any of them.
	 */
	private static ApiDbHelper instance = null;
	
	
	/**
	 * The first call builds the helper from its context; later calls return that same helper and
	 * ignore their context.
	 */
	public static synchronized ApiDbHelper getInstance(Context context) {
		if(instance == null) {
			synchronized (ApiDbHelper.class) {
				if(instance == null) {
					instance = new ApiDbHelper(context);
				}
			}
		}
		return instance;
	}
	
	
	
	public ApiDbHelper(Context context) {
		this(context, "api.db", null, 1);
	}
	
	public ApiDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createAdTableSql);
		db.execSQL(createTrackTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	/**
	 * Takes the first row matching apiId and adType and then deletes it by _id, so repeated calls
	 * hand out matching rows one at a time and return null when none is left. Errors are logged
	 * and do not throw.
	 */
	public String getAdData(int apiId, String adType) {
		String ret = null;
		String where = adColumns[1] + "=?" + " and " + adColumns[2] + "=?";
		String[] args = new String[] { Integer.toString(apiId), adType };
		try {
			SQLiteDatabase db = instance.getReadableDatabase();
			Cursor cursor = db.query("api_data", adColumns, where, args, null, null, null);
			if (cursor.moveToFirst()) {
				ret = cursor.getString(adColumns.length - 1);
				int id = cursor.getInt(0);
				cursor.close();
				db.delete("api_data", adColumns[0] + "=?", new String[]{ Integer.toString(id) });
			} else {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiLog.logDebug("API", "getAdData e:" + e.getMessage());
		}
		return ret;
	}

	public void insertAdData(int apiId, String adType, String adData) {
		try {
			SQLiteDatabase db = instance.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put(adColumns[1], apiId);
			cv.put(adColumns[2], adType);
			cv.put(adColumns[3], adData);
			db.insert("api_data", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			ApiLog.logDebug("API", "insertAdData e:" + e.getMessage());
		}
	}
	
	/**
	 * If today's row exists, its count goes up by one, e.g. 3 becomes 4; otherwise a row with
	 * count 1 is added, so each new day starts a fresh counter.
	 */
	public void insertTrackData(int apiId, String adType, String trackType) {
		try {
			SQLiteDatabase db = instance.getReadableDatabase();
			List<TrackRecord> list = queryTrackData(apiId, adType, trackType);
			if(list.size() > 0){
				TrackRecord record = list.get(0);
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				cv.put(trackColumns[4], record.count + 1);
				db.update("track_data", cv, "_id=?", new String[] {Integer.toString(record.id)});
				db.setTransactionSuccessful();
				db.endTransaction();
			}else{
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(trackColumns[1], apiId);
				values.put(trackColumns[2], adType);
				values.put(trackColumns[3], trackType);
				values.put(trackColumns[4], 1);
				values.put(trackColumns[5], formatDate(System.currentTimeMillis()));
				db.insert("track_data", "", values);
				db.setTransactionSuccessful();
				db.endTransaction();
				ApiLog.logDebug("API", "插入上报数据成功。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApiLog.logDebug("API", "insertTrackData e:" + e.getMessage());
		}
	}
	
	/**
	 * Only rows whose day equals today's date string are returned; on error the rows read so far,
	 * or an empty list, come back.
	 */
	public List<TrackRecord> queryTrackData(int apiId, String adType, String trackType){
		List<TrackRecord> list = new ArrayList<TrackRecord>();
		try {
			SQLiteDatabase db = instance.getReadableDatabase();
			db.beginTransaction();
			String sql = "select * from track_data where " + trackColumns[1] + " = " + apiId
					+ " and " + trackColumns[2] + " = ?"
					+ " and " + trackColumns[3] + " = ?"
					+ " and " + trackColumns[5] + "= ?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(adType), String.valueOf(trackType),
					formatDate(System.currentTimeMillis()) });
			// With no rows, moveToFirst leaves the cursor after the end, so the loop does not run.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				TrackRecord record = new TrackRecord();
				record.id = cursor.getInt(cursor.getColumnIndex(trackColumns[0]));
				record.apiId =cursor.getInt(cursor.getColumnIndex(trackColumns[1]));
				record.adType =cursor.getString(cursor.getColumnIndex(trackColumns[2]));
				record.trackType =cursor.getString(cursor.getColumnIndex(trackColumns[3]));
				record.count =cursor.getInt(cursor.getColumnIndex(trackColumns[4]));
				record.day =cursor.getString(cursor.getColumnIndex(trackColumns[5]));
				list.add(record);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			ApiLog.logDebug("API", "queryAll e:" + e.getMessage());
		}
		return list;
	}
	
	
	/**
	 * Uses the device's default time zone, so the day boundary of the counters follows local time.
	 */
	private String formatDate(long date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(date));
	}

}
