/*
 * Loads a JSON channel configuration from the app's assets, flattens it into one string map, and
 * copies five identifiers into static fields. Loading runs only when getInstance is first called,
 * under a lock on the class; until then the static getters return the empty-string defaults. The
 * pid, gid, mid and pmid getters prefer a non-empty value saved through SpUtils over the asset
 * value. getXhMid also puts a value from setMideaMid ahead of both when isNonEmptyNumeric accepts
 * it.
 */
package com.xh.libcommon.tools;

import android.text.TextUtils;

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

public class ChannelConfig {
    private volatile static ChannelConfig instance;

    /**
     * These fields are filled only by loadConfig. A key missing from the JSON makes map.get return
     * null, so the field becomes null rather than staying "".
     */
    private static String XH_PID = "";
    private static String XH_GID = "";
    private static String XH_GAME_KEY = "";
    private static String XH_MID = "";
    private static String XH_P_MID = "";

    public static String SDK_VERSION = StringFog.decrypt(new byte[]{107,-28,39,117,-2,1,49,-52,-33,80,35,-23,-43},new byte[]{-41,121,-2,121});
    /**
     * Set from outside through setMideaMid; getXhMid reads it before any saved or asset mid.
     */
    public static String MIDEA_MID = "";

    public static ChannelConfig getInstance() {
        if (instance == null) {
            synchronized(ChannelConfig.class) {
                if (instance == null) {
                    // 读完配置再发布实例，别的线程不会拿到还没读完的配置
                    ChannelConfig loaded = new ChannelConfig();
                    loaded.loadConfig();
                    instance = loaded;
                }
            }
        }
        return instance;
    }
    public void loadConfig(){
        // When the asset is absent or unreadable, readFileToString gives "". Then new
        // JSONObject("") throws, and the empty catch leaves every field at its previous value.
        String configFile = StringFog.decrypt(new byte[]{109,-65,11,-38,-11,110,-114,112,71,92,41,117,-89,20,-97,75,-21,-36,7,39,-13},new byte[]{10,-18,126,-79,-77,4,-20,16});
        String strCfg = readFileToString(configFile);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(strCfg);
            // Nested objects and arrays are merged into the top level, so each key is found here
            // whether it sits at the root or inside a nested object.
            Map<String, String> map = jsonToMap(jsonObj);
            XH_PID = map.get(StringFog.decrypt(new byte[]{-1,-17,-71,43,46,66},new byte[]{-74,-94,-60,84,70,34}));
            XH_GID = map.get(StringFog.decrypt(new byte[]{79,-116,84},new byte[]{126,-26,20,52,-45,84}));
            XH_GAME_KEY = map.get(StringFog.decrypt(new byte[]{-120,17,-40,-115,-69,100,-107,-48,-29,-94},new byte[]{-6,101,-70,-19,-39,6}));
            XH_MID = map.get(StringFog.decrypt(new byte[]{-33,61,89,103,-40},new byte[]{-50,87,43,17,-63,-120}));
            XH_P_MID = map.get(StringFog.decrypt(new byte[]{-95,62,88,-11,65},new byte[]{-60,80,42,-124,117,32}));
        } catch (Exception e) {
        }
    }

    public static String getXhPid() {
        String channel_pid= (String) SpUtils.getValue(SpUtils.channel_pid,"");
        if(!TextUtils.isEmpty(channel_pid)){
            return channel_pid;
        }
        return XH_PID;
    }

    public static String getXhGid() {
        String channel_gid= (String) SpUtils.getValue(SpUtils.channel_gid,"");
        if(!TextUtils.isEmpty(channel_gid)){
            return channel_gid;
        }
        return XH_GID;
    }

    public static String getXhGameKey() {
        return XH_GAME_KEY;
    }

    public static String getXhMid() {
        // Order of preference: a value accepted by isNonEmptyNumeric, then the saved channel_mid,
        // then the asset XH_MID.
        if(isNonEmptyNumeric(getMideaMid())){//优先美数
            return getMideaMid();
        }
        String channel_mid1= (String) SpUtils.getValue(SpUtils.channel_mid,"");
        if(!TextUtils.isEmpty(channel_mid1)){
            return channel_mid1;
        }
        return XH_MID;
    }

    public static String getXhPMid() {
        String channel_pmid= (String) SpUtils.getValue(SpUtils.channel_pmid,"");
        if(!TextUtils.isEmpty(channel_pmid)){
            return channel_pmid;
        }
        return XH_P_MID;
    }
    public static String getMideaMid() {
        return MIDEA_MID;
    }
    public static void setMideaMid(String midea_mid) {
        MIDEA_MID =midea_mid;
    }


    /**
     * Lines are joined with no separator, so line breaks disappear; then every space and two other
     * single characters are stripped. Spaces inside JSON string values go too, e.g. {"a": "b c"}
     * becomes {"a":"bc"}. Any exception is swallowed, and whatever was read so far, usually "", is
     * returned.
     */
    static String readFileToString(String filePath) {
        if( filePath == null ) return "";
        StringBuilder stringBuilder = new StringBuilder();

        InputStream inputStream= null;
        try {
            // The Application is tried first and AppGlobals.getContext is the fallback. With
            // neither, nothing is opened and "" is returned.
            if (AppGlobals.getApplication() != null) {
                inputStream = AppGlobals.getApplication().getAssets().open(filePath);
            } else if (AppGlobals.getContext() != null) {
                inputStream = AppGlobals.getContext().getAssets().open(filePath);
            }
            if( inputStream == null ) return "";
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StringFog.decrypt(new byte[]{118,85,-49,108,67},new byte[]{80,0,-96,13})));

            String str = in.readLine();
            while (str != null) {
                stringBuilder.append(str);
                str = in.readLine();
            }
            in.close();
        } catch (IOException e) {
        } catch ( Exception e) {
        }

        return stringBuilder.toString()
                .replace(StringFog.decrypt(new byte[]{-5},new byte[]{-21,90}),"")
                .replace(" ", "")
                .replace(StringFog.decrypt(new byte[]{-116},new byte[]{-57,12}),"");
    }

    /**
     * JSONObject转为Map
     *@param jsonObject 要转换的JSONObject
     *@return Map对象
     */
    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        // String values are stored as they are. A non-empty nested object is flattened recursively
        // and merged, and its own key is not stored. Numbers, booleans and JSONObject.NULL go
        // through String.valueOf. Example: {"pid":"7","ext":{"gid":3}} gives {pid=7, gid=3}.
        Map<String, String> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                } else if (value instanceof JSONObject) {
                    JSONObject itemJsonObject = (JSONObject) value;
                    if (itemJsonObject.keys().hasNext()) {
                        map = setMap(jsonToMap(itemJsonObject), map);
                    }
                } else if (value instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) value;
                    for(int j=0;j<jsonArray.length();j++){
                        // An array element that is not an object makes getJSONObject throw; the
                        // catch below logs it and the rest of that array is skipped.
                        JSONObject itemJsonObject = jsonArray.getJSONObject(j);
                        if (itemJsonObject.keys().hasNext()) {
                            map = setMap(jsonToMap(itemJsonObject), map);
                        }
                    }
                } else {
                    map.put(key, String.valueOf(value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Copies every entry of newMap into map, so newMap wins on duplicate keys, and returns map. A
     * null map is replaced by a new HashMap, so callers must use the return value.
     */
    public static Map<String, String> setMap(Map<String, String> newMap, Map<String, String> map) {
        if (map == null) {
            map =new HashMap<>();
        }
        for (String key : newMap.keySet()) {
            String value = newMap.get(key);
            map.put(key,value);
        }
        return map;
    }
    public static boolean isNonEmptyNumeric(String str) {
        // null and "" are rejected before the pattern is tried.
        return str != null && !str.isEmpty() && str.matches(StringFog.decrypt(new byte[]{65,38,-121},new byte[]{29,76,-32,103}));
    }
}
