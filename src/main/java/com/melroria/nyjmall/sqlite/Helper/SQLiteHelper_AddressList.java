/*
 * Opens addressList.db for AddressListDao through one shared SQLiteOpenHelper built on the
 * application context, so it holds no activity. onCreate builds the AddressInfo table the first
 * time the file is opened. onUpgrade runs when VERSION is raised above the stored version; it
 * drops and recreates that table, discarding every cached address.
 */
package com.melroria.nyjmall.sqlite.Helper;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melroria.nyjmall.base.MallApplication;
import com.melroria.nyjmall.sqlite.Dao.AddressListDao;

public class SQLiteHelper_AddressList extends SQLiteOpenHelper {

    public static final String TAG = SQLiteHelper_AddressList.class.getSimpleName();

    private static final String DB_NAME = "addressList.db";
    /**
     * Raising this value makes the next open call onUpgrade, which wipes the table.
     */
    private static final int VERSION = 1;


    private static SQLiteHelper_AddressList instance;
    private Context context;

    private SQLiteHelper_AddressList(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    private SQLiteHelper_AddressList(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.context = context;
    }

    private SQLiteHelper_AddressList(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Needs MallApplication.getInstance() to be ready. The first call builds the helper, and later
     * calls return it.
     */
    public static SQLiteHelper_AddressList getInstance() {
        if (instance == null) {
            Context context = MallApplication.getInstance().getApplicationContext();
            instance = new SQLiteHelper_AddressList(context);
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AddressListDao.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop then create, in that order, since CREATE_TABLE is IF NOT EXISTS and would otherwise
        // keep the old table.
        db.execSQL(AddressListDao.DROP_TABLE);
        db.execSQL(AddressListDao.CREATE_TABLE);
    }
}
