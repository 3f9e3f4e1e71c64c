package com.weltaria.common.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltaria.common.UserApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cache kept in SQLite (ct_cache.db). Entries live in named cache tables (a tb column), keyed by
 * pk, grouped by a type name, each with an expiry time: an entry put with an expiry time of 0 or
 * less does not expire; otherwise it is gone once expTime ms have passed.
 */
public class CacheUtil {

    private static final String TAG = "DBT-CacheUtil";
    private static final String DB_NAME = "ct_cache.db";
    private static final String TABLE = "ct_cache";

    private final Context context;
    private CacheDbHelper dbHelper;

    public CacheUtil(Context context) {
        // The application context is kept, so the cache does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private synchronized SQLiteDatabase getDb() {
        // Created on first use, and again after close(), so the cache can be used after it was
        // closed.
        if (dbHelper == null) {
            dbHelper = new CacheDbHelper(context);
        }
        return dbHelper.getWritableDatabase();
    }

    /** executeCacheUrl(url, null). */
    public Object executeCacheUrl(String url) {
        return executeCacheUrl(url, null);
    }

    /**
     * The JSON answer of url (params posted as a form), taken from the cache
     * while it is younger than a minute, else fetched and cached.
     */
    public Object executeCacheUrl(String url, Map<String, Object> data) {
        return NetUtil.getUrlJsonData(url, data, context, NetUserApp.CAHCE_EXPIRE_TIME_MINUTE);
    }

    /** Whether table tbName holds any entry that has not expired. */
    public synchronized boolean isCacheTableInited(String tbName) {
        // exp_tm 0 marks an entry that never expires. LIMIT 1 is enough because only existence
        // matters.
        Cursor c = getDb().query(TABLE, new String[]{"pk"}, "tb=? AND (exp_tm=0 OR exp_tm>?)",
                new String[]{tbName, Long.toString(System.currentTimeMillis())}, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Stores val under (tbName, pkVal, typeName), replacing what was there. JSON
     * objects and arrays come back as such from getFromCache; other values as their text.
     */
    public synchronized void putToCache(String tbName, String pkVal, String typeName, Object val, long expTime) {
        long now = System.currentTimeMillis();
        SQLiteDatabase db = getDb();
        // Expired rows of every table are pruned here, on each put; reads only skip them.
        db.delete(TABLE, "exp_tm>0 AND exp_tm<=?", new String[]{Long.toString(now)});
        // Removes the earlier entry with the same tb, pk and type, so one put leaves one row for
        // that triple.
        deleteRows(db, tbName, pkVal, typeName);
        ContentValues values = new ContentValues();
        values.put("tb", tbName);
        values.put("pk", pkVal);
        values.put("type", typeName);
        values.put("val", val == null ? null : val.toString());
        values.put("vtype", val instanceof JSONObject ? "JSONObject" : val instanceof JSONArray ? "JSONArray" : "String");
        // e.g. expTime 60000 at now 1000000 stores 1060000; an expTime of 0 or less stores 0,
        // which never expires.
        values.put("exp_tm", expTime > 0 ? now + expTime : 0L);
        db.insert(TABLE, null, values);
    }

    /** The newest entry of tbName under pkVal that has not expired, else null. */
    public synchronized Object getFromCache(String tbName, String pkVal) {
        List<String> args = new ArrayList<String>();
        args.add(tbName);
        // The args order must follow the placeholders: tb, then pk (only when not null), then the
        // time added next.
        String where = "tb=? AND " + match("pk", pkVal, args) + " AND (exp_tm=0 OR exp_tm>?)";
        args.add(Long.toString(System.currentTimeMillis()));
        Cursor c = getDb().query(TABLE, new String[]{"val", "vtype"}, where,
                args.toArray(new String[0]), null, null, "rowid DESC", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String val = c.getString(0);
            String vtype = c.getString(1);
            if (val != null && "JSONObject".equals(vtype)) {
                return new JSONObject(val);
            } else if (val != null && "JSONArray".equals(vtype)) {
                return new JSONArray(val);
            }
            return val;
        } catch (JSONException e) {
            // The unreadable row is left in place; the call answers null as on a miss.
            UserApp.LogD(TAG, "bad cached JSON in " + tbName + ": " + e.getMessage());
            return null;
        } finally {
            c.close();
        }
    }

    /** Drops the entries of tbName under pkVal and typeName (null matches null). */
    public synchronized void removeFromCache(String tbName, String pkVal, String typeName) {
        deleteRows(getDb(), tbName, pkVal, typeName);
    }

    /** Closes the cache database (app exit). */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private static void deleteRows(SQLiteDatabase db, String tbName, String pkVal, String typeName) {
        List<String> args = new ArrayList<String>();
        args.add(tbName);
        String where = "tb=? AND " + match("pk", pkVal, args) + " AND " + match("type", typeName, args);
        db.delete(TABLE, where, args.toArray(new String[0]));
    }

    private static String match(String column, String value, List<String> args) {
        if (value == null) {
            // "= ?" never matches NULL in SQL, so null uses IS NULL and adds no argument, which
            // keeps the placeholders aligned.
            return column + " IS NULL";
        }
        args.add(value);
        return column + "=?";
    }

    private static class CacheDbHelper extends SQLiteOpenHelper {
        CacheDbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                    + " (tb TEXT NOT NULL, pk TEXT, type TEXT, val TEXT, vtype TEXT, exp_tm INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
