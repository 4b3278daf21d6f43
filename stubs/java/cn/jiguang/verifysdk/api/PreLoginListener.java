// Stand-in for the one-click phone sign-in SDK: the pre-login (number lookup) result.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, JSONObject operatorReturn);
}
