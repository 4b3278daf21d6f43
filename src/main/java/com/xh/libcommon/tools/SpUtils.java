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

    /** The value under key, read as the type of defaultValue; defaultValue when there is none. */
    public static Object getValue(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static Map<String, ?> getAll() {
        return sp().getAll();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
