/*
 * Wraps SQLiteOpenHelper as a shared singleton. initHelper creates it once, with the first name
 * given; later calls with any name keep that first helper. onCreate makes the account table the
 * first time the database file is created.
 */
package com.xh.libcommon.tools.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SDK's local database (remembered accounts), opened under the name its plugin gives. */
public class DatabaseUtils extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static volatile DatabaseUtils helper;

    private DatabaseUtils(Context context, String name) {
        // The application context keeps the long-lived helper from holding on to an Activity.
        super(context.getApplicationContext(), name, null, VERSION);
    }

    public static synchronized void initHelper(Context context, String name) {
        if (helper == null) {
            helper = new DatabaseUtils(context, name);
        }
    }

    /**
     * Returns null until initHelper has run. SdkUserTable captures whatever this returns at
     * construction.
     */
    static DatabaseUtils getHelper() {
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SdkUserTable.CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
