/*
 * Keeps a local SQLite record of payment orders in one table, PayInfo, keyed by order number.
 * Callers share one helper through getInstance. savePayInfo inserts a row, the update methods move
 * its two status columns forward, and three queries list rows by those columns so unfinished
 * orders can be found again. queryByOrderNum and updatePayStatusWithExtra reach the database
 * through the static instance, not this, so getInstance must run before them.
 */
package com.weltaria.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.UserApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaySqliteHelper extends SQLiteOpenHelper {
	/**
	 * Column names in table order. SQL text and cursor reads all index this array, so reordering
	 * or inserting a name shifts every columns[n] use.
	 */
	private static final String[] columns = new String[] { "orderNum", "pltOrderNum", "productId", "productPrice",
			"productDesc", "status", "serverStatus", "createTime", "statusMsg" };
	static private PaySqliteHelper instance = null;

	/**
	 * Synchronized so concurrent first calls create only one helper; the first call's context is
	 * kept and later ones are ignored.
	 */
	synchronized static public PaySqliteHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PaySqliteHelper(context);
		}
		return instance;
	}

	/**
	 * Schema version 2. SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the
	 * stored version is lower, so raising this number needs a matching step there.
	 */
	public PaySqliteHelper(Context context) {
		super(context, "DobestPay.db", null, 2);
	}

	/**
	 * orderNum is the primary key, so a second row with the same number is refused. status and
	 * serverStatus default to 0, and only productPrice and statusMsg accept null.
	 */
	private final static String createTableSql = "create table PayInfo(" + columns[0] + " VARCHAR(128) PRIMARY KEY not null,"
			+ columns[1] + " VARCHAR(128) not null, " + columns[2] + " VARCHAR(128) not null, " + columns[3] + " REAL, " + columns[4]
			+ " VARCHAR(256) not null, " + columns[5] + " INTEGER default 0, " + columns[6] + " INTEGER default 0, " + columns[7]
			+ " TEXT not null, " + columns[8] + " VARCHAR(256) );";

	@Override
	public void onCreate(SQLiteDatabase db) {
		UserApp.LogD("PaySqlite", "创建数据库");
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		UserApp.LogD("PaySqlite", String.format("数据库老版本:%d,新版本:%d", oldVersion, newVersion));
		// The only upgrade step: version 1 tables lack statusMsg, which the create statement
		// already has for new installs.
		if (oldVersion == 1 && newVersion > 1) {
			db.execSQL(String.format("ALTER TABLE '%s' ADD  '%s' VARCHAR(256) ", "PayInfo", columns[8]));
		}
	}

	public void savePayInfo(PayOrder order) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(columns[0], order.orderNum);
		cv.put(columns[1], order.pltOrderNum);
		cv.put(columns[2], order.productId);
		cv.put(columns[3], order.productPrice);
		cv.put(columns[4], order.productDesc);
		cv.put(columns[5], order.status);
		cv.put(columns[6], order.serverStatus);
		// createTime is always the save time; any createTime set on the passed order is not used.
		String ts = formatNow();
		cv.put(columns[7], ts);
		cv.put(columns[8], order.statusMsg);

		// insert returns -1 instead of throwing when a constraint fails, such as a repeated
		// orderNum or a null in a not-null column, and this method returns nothing either way.
		db.insert("PayInfo", null, cv);
	}

	/**
	 * PAYSTART matches no branch in updatePayStatusWithExtra, so with it only the message and
	 * platform order number can change.
	 */
	public enum PayStatus {
		PAYSTART, // 进入客户端支付
		PAYFAIL, // 支付失败
		PAYSUCCESS, // 支付成功
		PAYOVER, // 游戏回调结束
		;
	}

	/**
	 * 根据支付的状态去更新数据库, 并不更新pltOrderNum字段值
	 * 
	 * @param orderNum
	 *            订单号
	 * @param status
	 *            支付状态
	 */
	public boolean updatePayStatus(String orderNum, PayStatus status, String statusMsg) {
		return updatePayStatusWithExtra(orderNum, status, statusMsg, "");
	}

	/**
	 * 根据支付的状态去更新数据库, 并额外更新pltOrderNum字段值
	 * 
	 * @param orderNum
	 *            订单号
	 * @param status
	 *            支付状态
	 * @param pltOrderNum
	 *            平台订单号
	 */
	synchronized public boolean updatePayStatusWithExtra(String orderNum, PayStatus status, String statusMsg, String pltOrderNum) {
		// Read-modify-write: the row is read, changed in memory, then written back, and
		// synchronized keeps two updates through this helper from interleaving.
		List<PayOrder> list = queryByOrderNum(orderNum);
		if (list.size() == 0) {
			UserApp.LogD("PaySqlite", String.format("查询订单号%s为空", orderNum));
			return false;
		}

		PayOrder order = list.get(0);

		// Worked path: a new row (status 0, serverStatus 0) becomes (0, 1) after PAYSUCCESS and is
		// listed by queryPlatformDoneClientPending. PAYOVER then makes it (1, 1), which no query
		// here lists. PAYFAIL sets (2, 2) from any state.
		if (status.ordinal() == PayStatus.PAYFAIL.ordinal()) {
			order.status = 2;
			order.serverStatus = 2;
			UserApp.LogD("PaySqlite", String.format("支付失败"));
		} else if (status.ordinal() == PayStatus.PAYSUCCESS.ordinal()) {
			order.serverStatus = 1;
			UserApp.LogD("PaySqlite", String.format("服务器返回成功"));
		} else if (status.ordinal() == PayStatus.PAYOVER.ordinal()) {
			order.status = 1;
			UserApp.LogD("PaySqlite", String.format("游戏回调获取道具成功，支付过程结束"));
		}

		// The platform order number is written once: a stored non-empty value is kept, and a new
		// one only fills an empty field.
		if (order.pltOrderNum == null || order.pltOrderNum.length() == 0) {
			if (pltOrderNum != null && pltOrderNum.length() > 0) {
				order.pltOrderNum = pltOrderNum;
			}
		}

		// A null or empty message keeps the previous one.
		if (statusMsg != null && statusMsg.length() > 0) {
			order.statusMsg = statusMsg;
		}
		SQLiteDatabase db = instance.getWritableDatabase();

		String sql = "update PayInfo set " + columns[1] + " = ?, " + columns[5] + " = ?, " + columns[6] + " = ?, " + columns[8] + " = ? " +
				"where " + columns[0] + " = ?";
		UserApp.LogD("PaySqlite", String.format("数据库修改本地状态:%s", sql));
		// Only pltOrderNum, status, serverStatus and statusMsg are written; product fields and
		// createTime stay as saved.
		db.execSQL(sql, new Object[] { order.pltOrderNum, order.status, order.serverStatus, order.statusMsg, order.orderNum });

		// True means the row existed and the update ran; execSQL throws on SQL errors rather than
		// returning.
		return true;
	}

	/**
	 * Because orderNum is the primary key, the list holds at most one order and is empty when none
	 * matches.
	 */
	public List<PayOrder> queryByOrderNum(String orderNum) {
		SQLiteDatabase db = instance.getReadableDatabase();
		db.beginTransaction();
		String sql = "select * from PayInfo where " + columns[0] + " = ?";
		// String.valueOf turns a null argument into the text "null", so a null order number only
		// matches a row saved under that text.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(orderNum) });
		List<PayOrder> list = new ArrayList<PayOrder>();
		// On an empty result the cursor counts as after the last row, so the loop never runs and
		// an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PayOrder order = new PayOrder();
			order.orderNum = cursor.getString(cursor.getColumnIndex(columns[0]));
			order.pltOrderNum = cursor.getString(cursor.getColumnIndex(columns[1]));
			order.productId = cursor.getString(cursor.getColumnIndex(columns[2]));
			order.productPrice = cursor.getFloat(cursor.getColumnIndex(columns[3]));
			order.productDesc = cursor.getString(cursor.getColumnIndex(columns[4]));
			order.status = cursor.getInt(cursor.getColumnIndex(columns[5]));
			order.serverStatus = cursor.getInt(cursor.getColumnIndex(columns[6]));
			order.createTime = cursor.getString(cursor.getColumnIndex(columns[7]));
			order.statusMsg = cursor.getString(cursor.getColumnIndex(columns[8]));
			list.add(order);
			cursor.moveToNext();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		return list;
	}

	/**
	 * Client-unfinished orders for one product: status 0 with any serverStatus, so both
	 * server-pending and server-done rows match, while failed and finished ones don't.
	 */
	synchronized public List<PayOrder> queryUnfinishedByProductId(String productId) {
		UserApp.LogD("PaySqlite", "开始查询\"客户端未完成\"订单.");
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		String sql = "select * from PayInfo where " + columns[2] + " = ? and " + columns[5] + " = 0";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(productId) });
		List<PayOrder> list = new ArrayList<PayOrder>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PayOrder order = new PayOrder();
			order.orderNum = cursor.getString(cursor.getColumnIndex(columns[0]));
			order.pltOrderNum = cursor.getString(cursor.getColumnIndex(columns[1]));
			order.productId = cursor.getString(cursor.getColumnIndex(columns[2]));
			order.productPrice = cursor.getFloat(cursor.getColumnIndex(columns[3]));
			order.productDesc = cursor.getString(cursor.getColumnIndex(columns[4]));
			order.status = cursor.getInt(cursor.getColumnIndex(columns[5]));
			order.serverStatus = cursor.getInt(cursor.getColumnIndex(columns[6]));
			order.createTime = cursor.getString(cursor.getColumnIndex(columns[7]));
			order.statusMsg = cursor.getString(cursor.getColumnIndex(columns[8]));
			list.add(order);
			UserApp.LogD("PaySqlite", "客户端未完成订单:" + order.toString());
			cursor.moveToNext();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		return list;
	}

	/**
	 * Rows where neither side has finished or failed: status 0 and serverStatus 0.
	 */
	synchronized public List<PayOrder> queryPlatformPending() {
		UserApp.LogD("PaySqlite", "开始查询\"平台未完成\"订单.");
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		String sql = "select * from PayInfo where " + columns[5] + " = 0 and " + columns[6] + " = 0";
		Cursor cursor = db.rawQuery(sql, null);
		List<PayOrder> list = new ArrayList<PayOrder>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PayOrder order = new PayOrder();
			order.orderNum = cursor.getString(cursor.getColumnIndex(columns[0]));
			order.pltOrderNum = cursor.getString(cursor.getColumnIndex(columns[1]));
			order.productId = cursor.getString(cursor.getColumnIndex(columns[2]));
			order.productPrice = cursor.getFloat(cursor.getColumnIndex(columns[3]));
			order.productDesc = cursor.getString(cursor.getColumnIndex(columns[4]));
			order.status = cursor.getInt(cursor.getColumnIndex(columns[5]));
			order.serverStatus = cursor.getInt(cursor.getColumnIndex(columns[6]));
			order.createTime = cursor.getString(cursor.getColumnIndex(columns[7]));
			order.statusMsg = cursor.getString(cursor.getColumnIndex(columns[8]));
			list.add(order);
			UserApp.LogD("PaySqlite", "平台未完成订单：" + order.toString());
			cursor.moveToNext();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		return list;
	}

	/**
	 * Rows the server marked successful via PAYSUCCESS whose client completion via PAYOVER hasn't
	 * been recorded.
	 */
	synchronized public List<PayOrder> queryPlatformDoneClientPending() {
		UserApp.LogD("PaySqlite", "开始查询\"平台已完成，客户端未完成\"订单.");
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		String sql = "select * from PayInfo where " + columns[5] + " = 0 and " + columns[6] + " = 1";
		Cursor cursor = db.rawQuery(sql, null);
		List<PayOrder> list = new ArrayList<PayOrder>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PayOrder order = new PayOrder();
			order.orderNum = cursor.getString(cursor.getColumnIndex(columns[0]));
			order.pltOrderNum = cursor.getString(cursor.getColumnIndex(columns[1]));
			order.productId = cursor.getString(cursor.getColumnIndex(columns[2]));
			order.productPrice = cursor.getFloat(cursor.getColumnIndex(columns[3]));
			order.productDesc = cursor.getString(cursor.getColumnIndex(columns[4]));
			order.status = cursor.getInt(cursor.getColumnIndex(columns[5]));
			order.serverStatus = cursor.getInt(cursor.getColumnIndex(columns[6]));
			order.createTime = cursor.getString(cursor.getColumnIndex(columns[7]));
			order.statusMsg = cursor.getString(cursor.getColumnIndex(columns[8]));
			list.add(order);
			UserApp.LogD("PaySqlite", String.format("平台已完成，客户端未完成订单:%s", order.toString()));
			cursor.moveToNext();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		cursor.close();
		return list;
	}

	/**
	 * Local time in the default time zone at one-second resolution; this fixed-width form sorts as
	 * text in time order.
	 */
	public static String formatNow() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
