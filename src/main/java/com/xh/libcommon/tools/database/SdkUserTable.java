/*
 * Reads and writes the sdk_user table through DatabaseUtils' shared helper. update inserts or
 * replaces a row by login_name and stamps the current time. delete removes a row by login name.
 * getAllSDKUsers returns the rows newest first. DatabaseUtils.initHelper must run before the first
 * getInstance, because the constructor captures the helper once and a null captured then stays
 * null.
 */
package com.xh.libcommon.tools.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Remembered accounts, one row a login name, the last signed in first. */
public class SdkUserTable {
    static final String TABLE = "sdk_user";
    /**
     * login_name is the primary key, so there is at most one row per login name.
     */
    static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (login_name TEXT PRIMARY KEY, password TEXT, token TEXT, phone TEXT, updated INTEGER)";

    private static volatile SdkUserTable instance;
    private final DatabaseUtils helper;

    private SdkUserTable(Context context) {
        helper = DatabaseUtils.getHelper();
    }

    /**
     * Double-checked locking on a volatile field creates the single instance once, even with
     * concurrent first calls.
     */
    public static SdkUserTable getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkUserTable.class) {
                if (instance == null) {
                    instance = new SdkUserTable(context);
                }
            }
        }
        return instance;
    }

    /** Saves the account (new or known by its login name) as the last signed in. */
    public void update(SdkUser user) {
        ContentValues values = new ContentValues();
        values.put("login_name", user.loginName);
        values.put("password", user.password);
        values.put("token", user.token);
        values.put("phone", user.phone);
        // This millisecond stamp is the only sort key, so the account saved last is read first.
        values.put("updated", System.currentTimeMillis());
        try {
            // CONFLICT_REPLACE replaces the whole row. Saving "abc" again with only a new token
            // also overwrites password and phone with the values given, nulls included.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (RuntimeException e) {
            // Database errors are logged and swallowed, so the caller is not told that the save
            // failed.
            Log.e("SdkUserTable", "update", e);
        }
    }

    /** Forgets the account. */
    public void delete(SdkUser user) {
        try {
            helper.getWritableDatabase().delete(TABLE, "login_name = ?", new String[]{user.loginName});
        } catch (RuntimeException e) {
            Log.e("SdkUserTable", "delete", e);
        }
    }

    public List<SdkUser> getAllSDKUsers() {
        List<SdkUser> users = new ArrayList<>();
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "updated DESC")) {
            while (c.moveToNext()) {
                SdkUser user = new SdkUser();
                user.loginName = c.getString(c.getColumnIndexOrThrow("login_name"));
                user.password = c.getString(c.getColumnIndexOrThrow("password"));
                user.token = c.getString(c.getColumnIndexOrThrow("token"));
                user.phone = c.getString(c.getColumnIndexOrThrow("phone"));
                users.add(user);
            }
        } catch (RuntimeException e) {
            // After a failure partway through, the list holds the rows already read, possibly
            // none.
            Log.e("SdkUserTable", "getAllSDKUsers", e);
        }
        return users;
    }
}
