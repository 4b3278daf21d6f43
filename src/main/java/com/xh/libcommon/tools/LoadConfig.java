/*
 * Reads a JSON configuration file from the app's assets once and keeps two string values from it
 * in static fields. getInstance builds the singleton and runs loadConfig under a lock. loadConfig
 * gets the text from readFileToString, flattens the JSON with jsonToMap and looks up two keys in
 * the result. readFileToString opens the asset through AppGlobals, preferring the Application over
 * the plain Context. jsonToMap recurses into nested objects and arrays and merges their entries
 * into one flat map through setMap, so keys at any depth share one namespace.
 */
package com.xh.libcommon.tools;

import android.content.Context;

import com.xh.sdk.StringFog;
import com.xh.libcommon.global.AppGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadConfig {
    /**
     * Stays "" until loadConfig parses the file, and becomes null if the looked-up key is absent,
     * since Map.get returns null.
     */
    public static String xh_sdk_plugin = "";
    public static String xh_sta_global_statistic = "";
    private static volatile LoadConfig instance;
    public static Context context;

    public static LoadConfig getInstance() {
        if (instance == null) {
            synchronized (LoadConfig.class) {
                if (instance == null) {
                    // 读完配置再发布实例，别的线程不会拿到还没读完的配置
                    LoadConfig loaded = new LoadConfig();
                    loaded.loadConfig();
                    instance = loaded;
                }
            }
        }
        return instance;
    }

    public void loadConfig() {
        String fileName = StringFog.decrypt(new byte[]{}, new byte[]{});
        String strCfg = readFileToString(fileName);
        try {
            // An empty string from readFileToString makes this throw JSONException, caught below,
            // so both fields keep their previous values.
            JSONObject jsonObj = new JSONObject(strCfg);
            Map<String, String> vm = jsonToMap(jsonObj);
            xh_sdk_plugin = vm.get(StringFog.decrypt(new byte[]{}, new byte[]{}));

            xh_sta_global_statistic = vm.get(StringFog.decrypt(new byte[]{}, new byte[]{}));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        // Writes the class-wide static field, so every caller shares the last Context set.
        LoadConfig.context = context;
    }

    public String getXh_sdk_plugin() {
        return xh_sdk_plugin;
    }
    public static String getXh_sta_global_statistic() {
        return xh_sta_global_statistic;
    }

    /**
     * Returns "" when fileName is null or neither an Application nor a Context is available; on a
     * read error it returns the lines read before the failure.
     */
    static String readFileToString(String fileName) {
        String result = "";
        if (fileName == null) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        String line;
        try {
            if (AppGlobals.getApplication() != null) {
                is = AppGlobals.getApplication().getAssets().open(fileName);
            } else {
                if (AppGlobals.getContext() != null)
                    is = AppGlobals.getContext().getAssets().open(fileName);
            }

            if (is == null) {
                return result;
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(is, StringFog.decrypt(new byte[]{}, new byte[]{})));
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so lines are joined with nothing between them.
                sb.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes every space and every occurrence of two more decoded substrings from the joined
        // text; String.replace matches literally, not as a regex.
        return sb.toString().replace(StringFog.decrypt(new byte[]{}, new byte[]{}), "").replace(" ", "").replace(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
    }

    /**
     * Nested values lose their parent key: {"a":{"b":"x"},"n":5} gives {b=x, n=5} with no entry
     * for a. An empty nested object adds nothing, and a later duplicate key overwrites an earlier
     * one in the order keys() returns them.
     */
    public static Map<String, String> jsonToMap(JSONObject job) {
        Map<String, String> map = new HashMap<String, String>();
        // 首先获得JSONObject的keys集合
        Iterator<String> it = job.keys();
        String key;
        Object valueObject;
        while (it.hasNext()) {
            key = it.next();
            try {
                valueObject = job.get(key);
                if (valueObject instanceof String) {
                    map.put(key, (String) valueObject);
                } else if (valueObject instanceof JSONObject) {
                    JSONObject json = (JSONObject) valueObject;
                    // 只有JsonObject不为空或者说jsonobj.length>0，才能向下执行递归
                    if (json.keys().hasNext()) {
                        Map<String, String> rs = jsonToMap(json);
                        // 将从JSONObject提取的map合并到总的map
                        map = setMap(rs, map);
                    }
                } else if (valueObject instanceof JSONArray) {
                    JSONArray ja = (JSONArray) valueObject;
                    for (int i = 0; i < ja.length(); i++) {
                        // An array element that is not an object, as in [1,2], makes getJSONObject
                        // throw, and the catch below skips the rest of that array and moves on to
                        // the next key.
                        JSONObject json = ja.getJSONObject(i);
                        if (json.keys().hasNext()) {
                            // 递归
                            Map<String, String> rs = jsonToMap(json);
                            // 将从JSONObject提取的map合并到总的map
                            map = setMap(rs, map);
                        }
                    }
                } else {
                    map.put(key, valueObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Copies every entry of putMap into getMap, overwriting equal keys, and returns getMap, or a
     * new map when it is null; putMap must not be null.
     */
    public static Map<String, String> setMap(Map<String, String> putMap,
                                             Map<String, String> getMap) {
        // 先判断是否为空
        if (getMap == null) {
            getMap = new HashMap<String, String>();
        }
        Set<String> key = putMap.keySet();
        for (Iterator it = key.iterator(); it.hasNext(); ) {
            String s = (String) it.next();
            String value = putMap.get(s);
            getMap.put(s, value);
        }
        return getMap;
    }
}
