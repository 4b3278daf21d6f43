/*
 * Holds SDK identifiers read from a JSON asset. The first getInstance call creates the instance
 * and runs loadConfig, which reads the asset with readFileToString, flattens it with jsonToMap and
 * copies five values into static fields that the getters return. Nested objects and arrays of
 * objects merge into one flat map, so equal keys at different levels collide and whichever is
 * written last wins. The getters read the static fields directly, so calling them before
 * getInstance returns the empty defaults.
 */
package com.xh.libcommon.tools;

import com.xh.sdk.StringFog;
import com.xh.libcommon.global.AppGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XHSDKConfig {

    /**
     * Stays empty until loadConfig succeeds; a key absent from the JSON makes map.get return null,
     * so the field becomes null.
     */
    private static String XH_PID = "";
    private static String XH_GID = "";
    private static String XH_GAME_KEY = "";
    private static String XH_MID = "";
    private static String XH_P_MID = "";

    /**
     * Public and mutable: it can be written through setMideaMid or directly, and it is read by
     * getXhMid.
     */
    public static String MIDEA_MID = "";

    private static volatile XHSDKConfig instance;

    public static XHSDKConfig getInstance() {
        if (instance == null) {
            synchronized (XHSDKConfig.class) {
                if (instance == null) {
                    instance = new XHSDKConfig();
                    // Loading inside the lock means only the creating call loads; loadConfig is
                    // public, though, and can be called again to reload.
                    loadConfig();
                }
            }
        }
        return instance;
    }

    public static void loadConfig() {
        String filePath = StringFog.decrypt(new byte[]{},new byte[]{});
        // readFileToString returns an empty string on failure, and new JSONObject then throws, so
        // the catch below leaves the fields at their previous values.
        String content = readFileToString(filePath);
        try {
            JSONObject json = new JSONObject(content);
            Map<String, String> map = jsonToMap(json);
            XH_PID = map.get(StringFog.decrypt(new byte[]{},new byte[]{}));
            XH_GID = map.get(StringFog.decrypt(new byte[]{},new byte[]{}));
            XH_GAME_KEY = map.get(StringFog.decrypt(new byte[]{},new byte[]{}));
            XH_MID = map.get(StringFog.decrypt(new byte[]{},new byte[]{}));
            XH_P_MID = map.get(StringFog.decrypt(new byte[]{},new byte[]{}));
        } catch (Exception e) {
            // Only a fixed message is logged; the exception itself is dropped.
            LogUtil.e(StringFog.decrypt(new byte[]{},new byte[]{}));
        }
    }

    public static String getXhPid() {
        return XH_PID;
    }

    public static String getXhGid() {
        return XH_GID;
    }

    public static String getXhGameKey() {
        return XH_GAME_KEY;
    }

    public static String getXhMid() {
        // A non-null, non-empty MIDEA_MID that matches the pattern overrides XH_MID; null or ""
        // falls back to XH_MID.
        if (isNonEmptyNumeric(getMideaMid())) {
            return getMideaMid();
        }
        return XH_MID;
    }

    public static String getXhPMid() {
        return XH_P_MID;
    }


    public static String getMideaMid() {
        return MIDEA_MID;
    }

    public static void setMideaMid(String mideaMid) {
        MIDEA_MID = mideaMid;
    }


    static String readFileToString(String fileName) {
        // A null name returns "" at once, without touching assets.
        if (fileName == null) return "";
        StringBuilder result = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader in;
        String str;
        try {
            // The Application's assets are preferred; when both the Application and the context
            // are null, the method returns "".
            if (AppGlobals.getApplication() != null) {
                inputStream = AppGlobals.getApplication().getAssets().open(fileName);
            } else if (AppGlobals.getContext() != null) {
                inputStream = AppGlobals.getContext().getAssets().open(fileName);
            }
            if (inputStream == null) {
                return "";
            }
            in = new BufferedReader(new InputStreamReader(inputStream, StringFog.decrypt(new byte[]{},new byte[]{})));
            // Lines are appended without separators, so line breaks disappear from the result.
            str = in.readLine();
            while (str != null) {
                result.append(str);
                str = in.readLine();
            }
            in.close();
        } catch (IOException e) {
            // A missing asset or any other failure prints a stack trace and returns whatever was
            // read so far, possibly "".
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing every space also strips spaces inside JSON string values, so "a b" becomes
        // "ab".
        return result.toString().replace(StringFog.decrypt(new byte[]{},new byte[]{}), "").replace(" ", "").replace(StringFog.decrypt(new byte[]{},new byte[]{}), "");
    }


    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> retMap = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = null;
            try {
                value = json.get(key);
                if (value instanceof String) {
                    retMap.put(key, (String) value);
                } else if (value instanceof JSONObject) {
                    JSONObject subJson = (JSONObject) value;
                    // Empty nested objects are skipped; a non-empty one is merged under its own
                    // keys and the parent key is dropped, so {"a":{"b":"1"}} yields {b=1} with no
                    // entry for a.
                    if (subJson.keys().hasNext()) {
                        retMap = setMap(jsonToMap(subJson), retMap);
                    }
                } else if (value instanceof JSONArray) {
                    JSONArray subJson = (JSONArray) value;
                    for (int i = 0; i < subJson.length(); i++) {
                        // getJSONObject throws for an element that is not an object; the catch
                        // below skips the rest of that array but keeps elements already merged, so
                        // [{"x":"1"},5] still yields x=1.
                        JSONObject subJson0 = subJson.getJSONObject(i);
                        if (subJson0.keys().hasNext()) {
                            retMap = setMap(jsonToMap(subJson0), retMap);
                        }
                    }
                } else {
                    // Numbers and booleans are stored through toString, and JSONObject.NULL is
                    // stored as "null".
                    retMap.put(key, value.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return retMap;
    }

    public static Map<String, String> setMap(Map<String, String> dejsonStr, Map<String, String> tempMap) {
        // A null target gets a fresh map; entries from the first argument overwrite equal keys in
        // the target, which is returned.
        if (tempMap == null) {
            tempMap = new HashMap<>();
        }
        for (String key : dejsonStr.keySet()) {
            String value = dejsonStr.get(key);
            tempMap.put(key, value);
        }
        return tempMap;
    }

    public static boolean isNonEmptyNumeric(String str) {
        // The null and empty checks short-circuit before matches, which must match the whole
        // string.
        return str != null && !str.isEmpty() && str.matches(StringFog.decrypt(new byte[]{},new byte[]{}));
    }

}
