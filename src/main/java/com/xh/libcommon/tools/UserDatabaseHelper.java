/*
 * Keeps user records in a local SQLite table through one process-wide helper from getInstance.
 * onCreate builds the table and onUpgrade runs one statement and then calls onCreate again.
 * insertOrUpdateUser writes one User keyed by its id, getAllUsers reads every row back into User
 * objects, and deleteUserById removes rows by id. The table name, column names and SQL all come
 * from StringFog.decrypt calls, so the write, read and create statements must stay consistent with
 * each other.
 */
package com.xh.libcommon.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xh.sdk.StringFog;
import com.xh.libcommon.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = StringFog.decrypt(new byte[]{},new byte[]{});
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_USERS = StringFog.decrypt(new byte[]{},new byte[]{});

    // Singleton UserDatabaseHelper instance
    private static volatile UserDatabaseHelper instance;

    // Get the singleton instance of UserDatabaseHelper
    public static UserDatabaseHelper getInstance(Context context) {
        // Double-checked locking: the volatile field makes a finished instance visible to other
        // threads, and only the first caller's Context is used; later contexts are ignored.
        if (instance == null) {
            synchronized (UserDatabaseHelper.class) {
                if (instance == null) {
                    instance = new UserDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    // Constructor
    public UserDatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onUpgrade only when DATABASE_VERSION is raised above the version
        // stored on the device.
        super(context, StringFog.decrypt(new byte[]{},new byte[]{}), null, DATABASE_VERSION);
    }


    // Called when the database is created for the first time
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file has no schema yet, and again from onUpgrade.
        String CREATE_TABLE =StringFog.decrypt(new byte[]{},new byte[]{});
        db.execSQL(CREATE_TABLE);
    }

    // Called when the database needs to be upgraded
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted, so every upgrade path runs the same
        // statement followed by onCreate.
        db.execSQL(StringFog.decrypt(new byte[]{},new byte[]{}));
        onCreate(db);
    }

    // Insert or update user in the database
    public void insertOrUpdateUser(User user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getId());
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getName());
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getEmail());
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getToken());
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getPassword());
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), user.getAge());
        // This column gets the current epoch time in milliseconds, so every write refreshes it.
        values.put(StringFog.decrypt(new byte[]{},new byte[]{}), System.currentTimeMillis());

        // Insert or update user
        int rowsUpdated = db.update(TABLE_USERS, values, StringFog.decrypt(new byte[]{},new byte[]{}), new String[]{String.valueOf(user.getId())});
        // Updates first, with the user's id as the only where-clause argument; only when no row
        // matched is a new row inserted, so repeated calls with one id keep one row.
        if (rowsUpdated == 0) {
            db.insert(TABLE_USERS, null, values);
        }
    }

    // Retrieve all users from the database
    public List<User> getAllUsers() {
        List<User> userList = new ArrayList<>();
        String selectQuery = StringFog.decrypt(new byte[]{},new byte[]{});
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table makes moveToFirst return false, so the result is an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the query's result.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                String email = cursor.getString(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                String token = cursor.getString(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                String password = cursor.getString(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                int age = cursor.getInt(cursor.getColumnIndexOrThrow(StringFog.decrypt(new byte[]{},new byte[]{})));
                // The constructor takes password before email and token, unlike the order the
                // columns are read in.
                User user = new User(id, name, password, email, token, age);
                userList.add(user);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return userList;
    }

    // Delete user from the database
    public void deleteUserById(int userId) {
        SQLiteDatabase db = getWritableDatabase();
        // A userId with no matching row deletes nothing and raises no error.
        db.delete(TABLE_USERS, StringFog.decrypt(new byte[]{},new byte[]{}), new String[]{String.valueOf(userId)});
    }
}
