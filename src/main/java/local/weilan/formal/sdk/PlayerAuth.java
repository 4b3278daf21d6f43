/*
 * Client of the account server at origin: login and registration, the registration switch, login
 * captchas, web SSO keys and the payment API. Every call is one blocking HTTP request with a JSON
 * body, made on the caller's worker thread. A refusal by the server (any status outside 2xx)
 * becomes Rejected with the fields the server put in its JSON answer; a network failure stays a
 * plain IOException, so the panel can tell "refused" from "unreachable".
 */
package local.weilan.formal.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** 账号服务客户端：登录、注册、验证码、网页 SSO 与支付接口。 */
final class PlayerAuth {
    /** 服务端拒绝请求：带状态码与服务端给出的提示、验证码要求和锁定秒数。 */
    static final class Rejected extends IOException {
        final int status;
        final boolean captchaRequired;
        final boolean invalidCaptcha;
        /** Seconds until the account may try again; 0 means a captcha can be answered now. */
        final int retryAfter;
        final String text;

        Rejected(int status, JSONObject answer) {
            super("HTTP " + status);
            this.status = status;
            this.captchaRequired = answer.optBoolean("captcha_required");
            this.invalidCaptcha = answer.optBoolean("invalid_captcha");
            this.retryAfter = answer.optInt("retry_after");
            this.text = answer.optString("message");
        }

        /** 服务端的提示文字；没有时按状态码给出通用提示。 */
        String feedback() {
            if (!text.trim().isEmpty()) {
                return text;
            }
            return status == 401 ? "账号或密码错误" : "请求未完成（" + status + "），请重试";
        }
    }

    final URL origin;

    /**
     * Only https origins are accepted; plain http only for 127.0.0.1 in a debuggable build, the
     * same rule openWeb and the pay link apply.
     */
    PlayerAuth(Activity activity, String origin) throws MalformedURLException {
        URL url = new URL(origin);
        boolean loopback = "http".equals(url.getProtocol()) && "127.0.0.1".equals(url.getHost())
                && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (url.getUserInfo() != null || (!loopback && !"https".equals(url.getProtocol()))) {
            throw new MalformedURLException("账号服务地址必须是 https");
        }
        this.origin = url;
    }

    /** 登录或注册；成功时返回登录应答（account、ticket、uid 等）。 */
    JSONObject submit(boolean register, String account, String password, String invitation,
                      String captchaId, String captchaAnswer) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("account", account).put("password", password);
        if (register) {
            body.put("invitation", invitation);
        } else {
            body.put("captcha_id", captchaId).put("captcha_answer", captchaAnswer);
        }
        return call(register ? "api/register" : "api/login", null, body);
    }

    /** 服务端是否开放新账号注册。 */
    boolean registrationEnabled() throws IOException, JSONException {
        return call("api/registration", null, null).getBoolean("enabled");
    }

    /** 为账号取一张图像验证码：{id, image（base64 PNG）}。 */
    JSONObject captcha(String account) throws IOException, JSONException {
        return call("api/captcha", null, new JSONObject().put("account", account));
    }

    /** 签发一次性网页 SSO key：{key}，发往 webBase 下的签发路径。 */
    JSONObject issue(String ticket, String account, String uid, String webBase) throws IOException, JSONException {
        return call(webBase + "/sso", ticket, new JSONObject().put("account", account).put("uid", uid));
    }

    /** 支付接口：payload 为 null 时读取（GET），否则提交（POST）。 */
    JSONObject payment(String ticket, String path, JSONObject payload) throws IOException, JSONException {
        return call("api/pay/" + path, ticket, payload);
    }

    /**
     * Paths resolve against origin, so "api/login" keeps an origin's own path prefix while an
     * absolute web base such as "/sdk/sso" starts at the host. A body makes the request a POST.
     */
    JSONObject call(String path, String ticket, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(origin, path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            if (ticket != null) {
                connection.setRequestProperty("Authorization", "Bearer " + ticket);
            }
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            if (status / 100 != 2) {
                JSONObject answer;
                try {
                    answer = new JSONObject(text);
                } catch (JSONException exception) {
                    answer = new JSONObject();
                }
                throw new Rejected(status, answer);
            }
            return new JSONObject(text);
        } finally {
            connection.disconnect();
        }
    }

    static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }
}
