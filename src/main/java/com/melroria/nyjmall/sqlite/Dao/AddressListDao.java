/*
 * Stores shipping addresses in the local AddressInfo SQLite table, which is opened through
 * SQLiteHelper_AddressList. That helper runs CREATE_TABLE and DROP_TABLE from this class. One
 * lazily created instance serves all callers, and its write methods are synchronized on it so they
 * do not interleave. createContentValues maps an AddressInfo to columns for both the bulk insert
 * and the update. It stores the entity's id in receiverid and leaves the local id column to
 * AUTOINCREMENT.
 */
package com.melroria.nyjmall.sqlite.Dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.melroria.nyjmall.base.Log;
import com.melroria.nyjmall.entity.AddressInfo;
import com.melroria.nyjmall.sqlite.Helper.SQLiteHelper_AddressList;

import java.util.List;

public class AddressListDao {

    private static final String TAG = AddressListDao.class.getSimpleName();

    /* TABLE_NAME */
    public static final String TABLE_NAME = "AddressInfo";

    /* FIELD_NAME */
    public static final String FIELD_ID = "id";
    /**
     * Holds AddressInfo.id, the record's own identifier. It is separate from the local FIELD_ID
     * key, and updateByReceiverId matches on this column.
     */
    public static final String FIELD_RECEIVERID = "receiverid";
    public static final String FIELD_MOBILE = "mobile";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_PHONE = "phone";
    public static final String FIELD_FULLADDRESS = "fulladdress";
    public static final String FIELD_ADDRESSDETAIL = "addressdetail";
    public static final String FIELD_ADDRESSDEFAULT = "addressdefault";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_PROVINCEID = "provinceid";
    public static final String FIELD_CITYID = "cityid";
    public static final String FIELD_REGIONID = "regionid";

    /**
     * The helper's onUpgrade runs this and then CREATE_TABLE. Every column below except id is
     * declared CHAR, which gives it TEXT affinity in SQLite, so values such as provinceid are kept
     * as text.
     */
    public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    /** createTables **/
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + " (id integer PRIMARY KEY AUTOINCREMENT, receiverid CHAR, mobile CHAR, name CHAR, phone CHAR, fulladdress CHAR, addressdetail CHAR, addressdefault CHAR, email CHAR, provinceid CHAR, cityid CHAR, regionid CHAR)";

    private static AddressListDao mInstance;
    /**
     * Resolved when the singleton is first built, which calls MallApplication.getInstance(). The
     * application object must therefore exist before the first getInstance call here.
     */
    private SQLiteHelper_AddressList helper = SQLiteHelper_AddressList.getInstance();

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static AddressListDao getInstance() {
        if (mInstance == null) {
            mInstance = new AddressListDao();
        }
        return mInstance;
    }

    /**
     * A null list is ignored. An empty list opens and commits a transaction with no rows. Each
     * insert runs inside one transaction, so the rows are committed together at endTransaction.
     */
    public synchronized void putAddressList(List<AddressInfo> addressInfoList) {
        if (addressInfoList != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // 使用事务，当 Android应用程序 要往sqlite数据库插入一定数量的数据时，事务能提高数据库性能。
            db.beginTransaction();
            for (AddressInfo addressInfo:addressInfoList) {
                ContentValues values = createContentValues(addressInfo);
                // No unique constraint exists on receiverid, so inserting the same list twice
                // doubles the rows unless clearTable runs in between.
                db.insert(AddressListDao.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public synchronized int clearTable() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where-clause deletes every row. The logged result is whatever count delete
        // returns.
        int result = db.delete(TABLE_NAME, null, null);
        Log.i(TAG, "clearTable >>> result:" + result);
        return result;
    }

    /**
     * Returns the number of rows changed: 0 for a null argument or when no receiverid matches. A
     * matched row gets every mapped column rewritten, not only the changed ones.
     */
    public synchronized int updateByReceiverId(AddressInfo addressInfo) {
        int result = 0;
        if (addressInfo != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = createContentValues(addressInfo);
            // Matches the receiverid column against addressInfo.id, the same value that
            // createContentValues writes into that column.
            result = db.update(TABLE_NAME, values, FIELD_RECEIVERID + "=?", new String[]{addressInfo.id});
        }
        return result;
    }

    /**
     * 生成 ContentValues
     */
    private ContentValues createContentValues(AddressInfo addressInfo) {
        // A null entity yields an empty ContentValues. The local id is never put, so inserts get
        // it from AUTOINCREMENT and updates leave it unchanged.
        ContentValues values = new ContentValues();
        if (addressInfo != null) {
            values.put(FIELD_RECEIVERID, addressInfo.id);
            values.put(FIELD_NAME, addressInfo.name);
            values.put(FIELD_MOBILE, addressInfo.mobile);
            values.put(FIELD_PHONE, addressInfo.phone);
            values.put(FIELD_FULLADDRESS, addressInfo.fulladdress);
            values.put(FIELD_ADDRESSDETAIL, addressInfo.addressdetail);
            values.put(FIELD_ADDRESSDEFAULT, addressInfo.addressdefault);
            values.put(FIELD_EMAIL, addressInfo.email);
            values.put(FIELD_PROVINCEID, addressInfo.provinceid);
            values.put(FIELD_CITYID, addressInfo.cityid);
            values.put(FIELD_REGIONID, addressInfo.regionid);
        }
        return values;
    }
}
