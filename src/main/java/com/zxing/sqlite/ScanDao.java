/*
 * A single shared wrapper around a one-table SQLite database of scan results, opened through an
 * anonymous SQLiteOpenHelper. Reads return each row as a map of strings, ordered by descending id.
 * Deletes remove one row by id or every row. All instance methods are synchronized on the one
 * instance, so calls from several threads run one at a time.
 */
package com.zxing.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saved scan results: the raw scanned text and the date it was scanned, newest first.
 */
public class ScanDao {

    private static final String DB_NAME = "scan.db";
    private static final int VERSION = 1;

    /* TABLE_NAME */
    private static final String TABLE_NAME = "ScanResult";

    /* FIELD_NAME */
    public static final String FIELD_ID = "id";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_DATE = "date";

    /**
     * IF NOT EXISTS keeps the statement harmless when the table is already there. AUTOINCREMENT
     * never reuses a deleted id, so descending id follows insertion order.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + " (id integer PRIMARY KEY AUTOINCREMENT, content CHAR, date CHAR)";

    /**
     * Set once, under the class lock, in getInstance.
     */
    private static ScanDao mInstance;
    private SQLiteOpenHelper helper;

    private ScanDao(Context context) {
        // Creating the helper does not open the file. The first getReadableDatabase or
        // getWritableDatabase call creates the database and runs onCreate.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Built from the application context, so it never keeps an activity alive.
     */
    public static synchronized ScanDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScanDao(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Every row as a map keyed FIELD_ID, FIELD_CONTENT and FIELD_DATE, newest first.
     */
    public synchronized List<HashMap<String, String>> queryAll() {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_NAME,
                new String[]{FIELD_ID, FIELD_CONTENT, FIELD_DATE}, null, null, null, null, FIELD_ID + " DESC");
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Columns are read by position, in the order of the projection array above, and the id
            // is returned as text.
            map.put(FIELD_ID, cursor.getString(0));
            map.put(FIELD_CONTENT, cursor.getString(1));
            map.put(FIELD_DATE, cursor.getString(2));
            list.add(map);
        }
        // Closed once every row has been copied into a map.
        cursor.close();
        return list;
    }

    public synchronized void delete(String id) {
        // The id is bound as an argument, not put into the SQL text. An id that is not in the
        // table deletes nothing.
        helper.getWritableDatabase().delete(TABLE_NAME, FIELD_ID + "=?", new String[]{id});
    }

    public synchronized void deleteAll() {
        // A null where clause deletes every row. The AUTOINCREMENT counter keeps its value, so ids
        // added later keep rising.
        helper.getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
