/*
 * Accounts signed in on this device for one origin, most recent first, kept in the app's private
 * preferences as a JSON array of {account, password}. An entry holds the password only when the
 * player asked to remember it; otherwise its password is empty and silent login skips it.
 */
package local.weilan.formal.sdk;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 本机记住的账号（按 origin 分开保存）。 */
final class RememberedAccount {
    static final String PREFS = "formal-sdk-accounts";
    /** 最多记住的账号数。 */
    static final int LIMIT = 5;

    final SharedPreferences prefs;
    final String key;

    RememberedAccount(Activity activity, String origin) {
        this.prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        this.key = origin;
    }

    /** 最近登录的账号；没有时为 null。 */
    JSONObject load() {
        return list().optJSONObject(0);
    }

    /** Moves the account to the front; the oldest entries past LIMIT are dropped. */
    void save(String account, String password) throws JSONException, IOException {
        JSONArray accounts = new JSONArray().put(new JSONObject().put("account", account).put("password", password));
        JSONArray old = list();
        for (int index = 0; index < old.length() && accounts.length() < LIMIT; index++) {
            JSONObject entry = old.optJSONObject(index);
            if (entry != null && !account.equals(entry.optString("account"))) {
                accounts.put(entry);
            }
        }
        if (!prefs.edit().putString(key, accounts.toString()).commit()) {
            throw new IOException("账号未能保存");
        }
    }

    /** 删除账号及其密码。 */
    void forget(String account) {
        JSONArray old = list();
        JSONArray accounts = new JSONArray();
        for (int index = 0; index < old.length(); index++) {
            JSONObject entry = old.optJSONObject(index);
            if (entry != null && !account.equals(entry.optString("account"))) {
                accounts.put(entry);
            }
        }
        prefs.edit().putString(key, accounts.toString()).apply();
    }

    /** 全部记住的账号，最近的在前；存储损坏时为空。 */
    JSONArray list() {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException exception) {
            return new JSONArray();
        }
    }
}
