package com.xh.libcommon.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.xh.libcommon.global.AppGlobals;

import java.util.Map;

/** The SDK's SharedPreferences: values keep their type (String, Boolean, Integer, Long, Float). */
public class SpUtils {
    public static final String channel_gid = "channel_gid";
    public static final String channel_pid = "channel_pid";
    public static final String channel_mid = "channel_mid";
    public static final String channel_pmid = "channel_pmid";

    private static final String FILE_NAME = "xh_sdk_sp";

    private final SharedPreferences prefs;

    private SpUtils(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The preferences file of the given name, for the get and put calls below. */
    public static SpUtils getInstance(Context context, String fileName) {
        return new SpUtils(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public int getInt(String key) {
        return prefs.getInt(key, -1);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences sp() {
        return AppGlobals.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * The value under key when it has the type of defaultValue; else defaultValue (hidden keys are
     * all "", so one key may hold a value of another type).
     */
    public static Object getValue(String key, Object defaultValue) {
        Object value = sp().getAll().get(key);
        if (value == null || (defaultValue != null && !defaultValue.getClass().isInstance(value))) {
            return defaultValue;
        }
        return value;
    }

    public static Map<String, ?> getAll() {
        return sp().getAll();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
