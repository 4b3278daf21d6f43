/*
 * Keeps a local SQLite table of order IDs, each with a status and a retry count, so orders can be
 * recorded, listed again for retry, have their count updated, and be removed. insertOrder adds a
 * row with retry count 0, and getFailedOrders reads rows back as Order objects carrying their row
 * id. updateOrder and deleteOrder then find a row by that id. Every access method takes dbLock,
 * opens the database, and closes it before releasing the lock.
 */
package com.xh.sdk.ui.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xh.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String TABLE_ORDERS = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String COLUMN_ID = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String COLUMN_ORDER_ID = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String COLUMN_STATUS = StringFog.decrypt(new byte[]{}, new byte[]{});
    private static final String COLUMN_RETRY_COUNT = StringFog.decrypt(new byte[]{}, new byte[]{});


    /**
     * Held around each open-use-close sequence so calls through this instance run one at a time.
     */
    private final Object dbLock = new Object();

    public DatabaseHelper(Context context) {
        super(context,
                StringFog.decrypt(new byte[]{}, new byte[]{}), null,
                DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = StringFog.decrypt(new byte[]{}, new byte[]{});
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one stored statement and then rebuilds the schema through onCreate;
        // SQLiteOpenHelper calls this only when DATABASE_VERSION is raised above the stored
        // version.
        db.execSQL(StringFog.decrypt(new byte[]{}, new byte[]{}));
        onCreate(db);
    }

    // 插入订单
    public void insertOrder(String orderId) {
        // A null ID is ignored; a new row starts with retry count 0 and the status value set
        // below.
        if (orderId == null) {
            return;
        }
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_ORDER_ID, orderId);
            values.put(COLUMN_STATUS, StringFog.decrypt(new byte[]{}, new byte[]{}));
            values.put(COLUMN_RETRY_COUNT, 0);

            // 冲突时忽略插入，保留已有记录
            db.insertWithOnConflict(TABLE_ORDERS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            db.close();
        }
    }


    // 获取失败的订单
    public List<Order> getFailedOrders() {
        // An empty result gives an empty list, never null; getColumnIndexOrThrow throws
        // IllegalArgumentException if the query result lacks one of the four columns.
        List<Order> orders = new ArrayList<>();
        synchronized (dbLock) {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = StringFog.decrypt(new byte[]{}, new byte[]{});
            Cursor cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Order order = new Order(
                            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ORDER_ID)),
                            cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STATUS)),
                            cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_RETRY_COUNT)));
                    // The constructor call above passes no row id, so it is set here; updateOrder
                    // and deleteOrder match rows on this id, so they need Order objects read by
                    // this method.
                    order.id = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
                    orders.add(order);
                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();
        }
        return orders;
    }

    // 更新订单重试次数
    public void updateOrder(Order order) {
        if (order == null) {
            return;
        }
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Only the retry count is written; the order ID and status keep their stored values.
            values.put(COLUMN_RETRY_COUNT, order.retryCount);

            // Update the order by id
            db.update(TABLE_ORDERS, values, StringFog.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(order.id)});
            db.close();
        }
    }

    public void deleteOrder(Order order) {
        if (order == null) {
            return;
        }
        synchronized (dbLock) {
            SQLiteDatabase db = this.getWritableDatabase();

            // Delete the order by id
            db.delete(TABLE_ORDERS, StringFog.decrypt(new byte[]{}, new byte[]{}), new String[]{String.valueOf(order.id)});
            db.close();
        }
    }


}
