/*
 * Static helpers shared across the app: cached device identifiers, manifest meta-data and app
 * label lookups through the global Application, a reversible numeric string encoding keyed by KEY,
 * relative time text, a public IP lookup over HTTP, browser launching, toasts and input
 * validators. encode turns each byte into a number by adding a key byte, and decode subtracts the
 * same key byte at the same position, so both must use the same KEY and charset. The validators
 * trim their input and return a Pair of a success flag and, on failure, a message taken by fixed
 * index from one of the error arrays. The device id getters store the first non-empty result in
 * static fields and reuse it afterwards.
 */
package com.xh.libcommon.tools;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.TextView;
import android.widget.Toast;

import com.xh.sdk.StringFog;
import com.xh.libcommon.global.AppGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用工具方法：设备信息（IMEI、mac、androidId）、输入校验、简单编码解码、时间描述等。
 */
public class Utils {

    /**
     * Key bytes reused cyclically by encode and decode, both read through getBytes() with the
     * default charset; changing the key makes strings encoded earlier decode to different text.
     */
    private static final String KEY = StringFog.decrypt(new byte[]{},
            new byte[]{});

    /**
     * Static credentials set through setKrAppKey and setKrAppSecretkey; they stay null until set,
     * and being public they can also be written directly.
     */
    public static String KR_APP_KEY;
    public static String KR_APP_SECRETKEY;

    /**
     * Inclusive length bounds checked by validPassWord_Reg after trimming.
     */
    static final int PASSWORD_MAX = 16;
    static final int PASSWORD_MIN = 6;

    /**
     * Inclusive length bounds checked by validUserName_Reg after trimming.
     */
    static final int ACCOUNT_MAX = 16;
    static final int ACCOUNT_MIN = 6;

    private static Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads one string entry from the app's manifest meta-data; gives null when there is no
     * Application yet, no meta-data bundle or no such key, and when the lookup throws, in which
     * case the key is logged.
     */
    private static String get_metaData(String key) {
        String result = null;
        try {
            if (AppGlobals.getApplication() == null) {
                return null;
            }

            PackageManager packageManager = AppGlobals.getApplication().getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(AppGlobals.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                result = app.metaData.getString(key);
            }
        } catch (Exception e) {
            LogUtil.d(StringFog.decrypt(new byte[]{},
                    new byte[]{}) + key + StringFog.decrypt(new byte[]{}, new byte[]{}));
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks DeviceUtil again on every call while the cached value is still null or empty, so a
     * lookup that failed is retried later instead of being cached.
     */
    public static String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtil.getImei();
        }
        return imei;
    }

    /**
     * Return the hardware address of the matching network interface
     *
     * @return mac address
     */
    public static String getMacAddress() {
        // Default result when no interface with the wanted name has a hardware address, or when
        // enumeration throws SocketException.
        String macAddress = StringFog.decrypt(new byte[]{},
                new byte[]{});
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            if (interfaces == null) {
                return macAddress;
            }

            // Picks the first interface whose name equals the decrypted name, ignoring case;
            // interfaces with a null or empty name are skipped.
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface == null || TextUtils.isEmpty(networkInterface.getName()))
                    continue;

                if (StringFog.decrypt(new byte[]{},
                        new byte[]{}).equalsIgnoreCase(networkInterface.getName())) {

                    byte[] macBytes = networkInterface.getHardwareAddress();
                    // A matching interface with no hardware address does not end the search; later
                    // interfaces are still checked.
                    if (macBytes != null && macBytes.length > 0) {

                        StringBuilder str = new StringBuilder();
                        for (byte b : macBytes) {

                            // Each byte is formatted with the decrypted format string and
                            // appended; the last character of the joined text is then dropped.
                            str.append(String.format(StringFog.decrypt(new byte[]{},
                                    new byte[]{}), b));
                        }

                        if (str.length() > 0) {
                            str.deleteCharAt(str.length() - 1);
                        }
                        macAddress = str.toString();
                        return macAddress;
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Same lazy caching as getImei: an empty or null result is looked up again on the next call.
     */
    public static String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceUtil.getAndroidId();
        }
        return androidId;
    }


    /**
     * Caches filled by getImei and getAndroidId.
     */
    private static String imei;

    private static String wifiMacAddress;

    private static String androidId;

    /**
     * Used with String.matches, so each pattern must match the whole trimmed input, not just a
     * part of it.
     */
    final static String IDREG_PATTERN = StringFog.decrypt(new byte[]{},
            new byte[]{});
    final static String PHONE_PATTERN = StringFog.decrypt(new byte[]{},
            new byte[]{});
    final static String PASSWORD_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    final static String NUMBER_PATTERN = StringFog.decrypt(new byte[]{},
            new byte[]{});
    final static String ACCOUNT_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});

    public static String getKrAppKey() {
        return KR_APP_KEY;
    }

    public static void setKrAppKey(String krAppKey) {
        KR_APP_KEY = krAppKey;
    }

    public static String getKrAppSecretkey() {
        return KR_APP_SECRETKEY;
    }

    public static void setKrAppSecretkey(String krAppSecretkey) {
        KR_APP_SECRETKEY = krAppSecretkey;
    }

    /**
     * 计算字符串 MD5 的16进制表示，失败时返回原字符串
     *
     * @param org
     * @return
     */
    public static String encodeHexMd5(String org) {
        // null gives an empty string, while a hashing failure returns the input itself unchanged.
        if (org == null)
            return "";
        try {
            return MD5.md5Hex(org);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        return org;
    }

    /**
     * 加密
     */
    public static String encode(String source) {
        try {
            // A null source throws inside the try, and the generic handler then returns that null
            // source.
            byte[] dataStr = source.getBytes(StringFog.decrypt(new byte[]{},
                    new byte[]{}));
            byte[] keyStr = KEY.getBytes();
            StringBuilder sb = new StringBuilder();
            // Data and key bytes are masked to unsigned 0..255 and added, so each n is 0..510, and
            // the key repeats by i % key length; example: data byte 65 with key byte 16 gives 81.
            for (int i = 0, k = 0, n = 0; i < dataStr.length; i++) {
                k = i % keyStr.length;
                n = (dataStr[i] & 0xff) + (keyStr[k] & 0xff);
                // Each sum follows the decrypted separator text, so the output is a run of decimal
                // numbers that PATTERN must be able to find again.
                sb.append(StringFog.decrypt(new byte[]{}, new byte[]{}) + n);
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace(); // something error
        }
        // Any failure returns the input unchanged.
        return source;
    }


    /**
     * Compiled once; decode uses it to find each number in encoded text.
     */
    private static final Pattern PATTERN = Pattern.compile(StringFog.decrypt(new byte[]{}, new byte[]{}));

    /**
     * 解密
     */
    public static String decode(String source) {
        if (source == null || source.length() == 0) {
            return source;
        }
        Matcher matcher = PATTERN.matcher(source);
        List<Integer> dataList = new ArrayList<Integer>();
        // Each match is parsed with Integer.valueOf; a match that is not a valid int stops
        // decoding and returns the input as it was.
        while (matcher.find()) {
            try {
                String str = matcher.group();
                dataList.add(Integer.valueOf(str));
            } catch (Exception e) {
                e.printStackTrace();
                return source;
            }
        }

        // Input with no numbers is treated as not encoded and returned unchanged.
        if (dataList.size() > 0) {
            try {
                byte[] dataStr = new byte[dataList.size()];
                byte[] keyStr = KEY.getBytes();
                for (int i = 0, k = 0, n = 0; i < dataStr.length; i++) {
                    k = i % keyStr.length;
                    // Subtracts the same unsigned key byte that encode added at position i % key
                    // length; example: 81 minus key byte 16 gives 65. The byte cast keeps the low
                    // 8 bits.
                    n = dataList.get(i) - (keyStr[k] & 0xff);
                    dataStr[i] = (byte) n;
                }
                // Must use the same charset name as encode, or characters that span several bytes
                // come back wrong.
                return new String(dataStr, StringFog.decrypt(new byte[]{},
                        new byte[]{}));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace(); // something error
            }
        }
        return source;
    }

    /**
     * 根据传入的long格式日期与当前时间的差值，返回对应的时间描述
     */
    public static String getDatePoor(long date) {
        // Replaced below by the current time in the first format; that text is what a zero or
        // negative date returns.
        String datePoor = StringFog.decrypt(new byte[]{},
                new byte[]{});
        try {
            SimpleDateFormat sm = new SimpleDateFormat(StringFog.decrypt(new byte[]{},
                    new byte[]{}));
            datePoor = sm.format(new Date()); // new Date()为获取当前系统时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date <= 0) {
            return datePoor;
        }

        // A year is taken as 365 days and a month as 30, so a 40 day diff gives mouth 1 and year
        // 0. These two use 1000L because 365 days is 31,536,000,000 ms, which does not fit in an
        // int; the smaller units fit (a day is 86,400,000).
        final long ny = 1000L * 60 * 60 * 24 * 365;
        final long nmo = 1000L * 60 * 60 * 24 * 30;
        final long nd = 1000 * 60 * 60 * 24;
        final long nh = 1000 * 60 * 60;
        final long nm = 1000 * 60;
        final long ns = 1000;
        // A date in the future makes diff negative, so every unit is zero or below and the final
        // else is taken.
        long diff = System.currentTimeMillis() - date;
        long year = diff / ny;
        long mouth = diff / nmo;
        long day = diff / nd;
        long hour = diff / nh;
        long min = diff / nm;
        long second = diff / ns;

        // Branches run from the largest unit down, so only the largest nonzero unit decides the
        // text: a year, month or day or more shows the date itself in that unit's format, and
        // under a day shows a count of hours or minutes with a suffix. Example: a diff of 3 h 20
        // min gives hour 3 and uses the hour branch.
        if (year > 0) {
            try {
                SimpleDateFormat sy = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}));
                datePoor = sy.format(new Date(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (mouth > 0) {
            try {
                SimpleDateFormat sm = new SimpleDateFormat(StringFog.decrypt(new byte[]{}, new byte[]{}));
                datePoor = sm.format(new Date(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (day > 0) {
            try {
                SimpleDateFormat sd = new SimpleDateFormat(StringFog.decrypt(new byte[]{},
                        new byte[]{}));
                datePoor = sd.format(new Date(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hour > 0) {
            datePoor = hour + StringFog.decrypt(new byte[]{},
                    new byte[]{});
        } else if (min > 0) {
            datePoor = min + StringFog.decrypt(new byte[]{},
                    new byte[]{});
        } else if (second > 0) {
            datePoor = StringFog.decrypt(new byte[]{},
                    new byte[]{});
        } else {
            datePoor = StringFog.decrypt(new byte[]{},
                    new byte[]{});
        }
        return datePoor;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName() {
        // Requires the global Application to be set already, since it is used here outside the
        // try.
        PackageManager packageManager = AppGlobals.getApplication().getPackageManager();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppGlobals.getApplication().getPackageName(),
                    PackageManager.GET_META_DATA);
            // The label is cast to String; any lookup failure is logged and gives null.
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringFog.decrypt(new byte[]{},
                    new byte[]{}) + e.toString());
        }
        return null;
    }

    /**
     * 请求接口拿到json串，然后提取出外网ip
     *
     * @return 外网ip；请求失败时返回空串
     */
    public static String GetNetIp() {
        // This value is the request URL, not the IP.
        String ip = StringFog.decrypt(new byte[]{}, new byte[]{});
        String line = "";
        URL infoUrl = null;
        InputStream inStream = null;
        try {
            infoUrl = new URL(ip);
            URLConnection connection = infoUrl.openConnection();

            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            int responseCode = httpConnection.getResponseCode();
            // Only a 200 response is read; any other code falls through and returns an empty
            // string.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inStream, StringFog.decrypt(new byte[]{},
                        new byte[]{})));
                StringBuilder strber = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    strber.append(line + "\n");
                }
                // readLine left line null at the end of the stream; resetting it makes the result
                // empty rather than null when no JSON is found.
                line = "";
                inStream.close();
                // 从反馈的结果中提取出IP地址
                int start = strber.indexOf(StringFog.decrypt(new byte[]{},
                        new byte[]{}));
                // The JSON slice runs from start through end inclusive and is skipped when the
                // start marker is missing or end comes before start, which also covers a missing
                // end marker.
                int end = strber.indexOf(StringFog.decrypt(new byte[]{},
                        new byte[]{}));
                String json = start < 0 || end < start ? null : strber.substring(start, end + 1);
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optString gives an empty string when the field is absent.
                        line = jsonObject.optString(StringFog.decrypt(new byte[]{},
                                new byte[]{}));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return line;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream on the error paths; after the close above, a second close has its
            // IOException ignored.
            if (inStream != null) try { inStream.close(); } catch (IOException ignored) { }
        }
        return line;
    }


    /**
     * 使用浏览器打开url。
     *
     * @param url
     * @return
     */
    public static boolean openBroswer(String url) {
        // Returns false only when building or starting the intent throws, for example when no
        // activity handles it; true means the start request was made.
        try {
            Intent intent = new Intent();
            intent.setAction(StringFog.decrypt(new byte[]{},
                    new byte[]{}));
            intent.addCategory(StringFog.decrypt(new byte[]{},
                    new byte[]{}));
            // Needed because the intent is started from the Application context, which has no task
            // of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            AppGlobals.getApplication().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true and shows a short toast with info when the text has leading or trailing
     * whitespace, so the caller should reject it; false means the text is already trimmed.
     */
    public static boolean checkEditTextTrim(TextView v, String info) {
        // 密码尾部的空格
        String pwd = v.getText().toString();
        if (!pwd.equals(pwd.trim())) {
            toastInfo(v.getContext(), info, false);
            return true;
        }
        return false;
    }

    /**
     * Toast has to be shown from a thread with a Looper, normally the main thread.
     */
    public static void toastInfo(Context c, String info, boolean longTime) {
        Toast.makeText(c, info, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when called on the thread that owns the main looper.
     */
    private static boolean isRunOnMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Accepts a trimmed name of 2 to 10 characters in which getChinese finds at least one matching
     * character; anything else, null included, gets the first message.
     */
    public static Pair<Boolean, String> validRealname(String name) {
        boolean result = false;
        String des = null;
        if (name != null) {
            name = name.trim();
        }

        if (name != null && name.length() >= 2 && name.length() <= 10
                && getChinese(name)) {
            result = true;
        } else {
            des = REALNAME_ERROR[0];
        }

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * Message tables read by the validators at fixed positions, so their entries and order must
     * line up with those indexes.
     */
    public static final String[] REALNAME_ERROR = {};

    /**
     * Null, empty or whitespace-only input gets a different message than a pattern mismatch.
     */
    public static Pair<Boolean, String> validId(String id) {
        boolean result = false;
        String des = null;
        if (id != null) {
            id = id.trim();
        }
        if (id == null || id.length() == 0) {
            des = REALNAME_ERROR[3];
        } else if (!id.matches(IDREG_PATTERN)) {
            des = REALNAME_ERROR[1];
        } else {
            result = true;
        }

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * Null, empty and pattern-failing input all share one message.
     */
    public static Pair<Boolean, String> validPhone(String phone) {
        boolean result = false;
        String des = null;
        if (phone != null) {
            phone = phone.trim();
        }
        if (phone == null || phone.length() == 0 || !phone.matches(PHONE_PATTERN)) {
            des = PHONECODE_ERROR[1];
        } else {
            result = true;
        }

        return new Pair<Boolean, String>(result, des);
    }

    static final String[] PHONECODE_ERROR = {};

    /**
     * Returns true as soon as any one character matches the single-character pattern;
     * Pattern.matches compiles that pattern again for every character checked.
     */
    public static boolean getChinese(String value) {
        boolean ret = false;
        if (value == null || "".equals(value.trim())) {
            return false;
        }

        char[] pwd = value.toCharArray();
        for (int i = 0; i < pwd.length; i++) {
            char m = pwd[i];
            boolean match = Pattern
                    .matches(StringFog.decrypt(new byte[]{},
                            new byte[]{}),
                            String.valueOf(m));
            if (match) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Checks in order: empty, then length outside 6 to 16, then matching NUMBER_PATTERN or failing
     * PASSWORD_PATTERN, and the last two share a message; a 5 character input fails on length
     * before any pattern is tried.
     */
    public static Pair<Boolean, String> validPassWord_Reg(String pw) {
        boolean result = false;
        String des = null;
        if (pw != null) {
            pw = pw.trim();
        }

        if (pw == null || pw.length() == 0) {
            des = PASSWORD_ERROR[3];
        }
        else if (pw.length() < PASSWORD_MIN || pw.length() > PASSWORD_MAX) {
            des = PASSWORD_ERROR[10];
        } else if (pw.matches(NUMBER_PATTERN) || !pw.matches(PASSWORD_PATTERN)) {
            des = PASSWORD_ERROR[10];
        } else {
            result = true;
        }

        return new Pair<Boolean, String>(result, des);
    }

    static final String[] ACCOUNT_ERROR = {};
    public static final String[] PASSWORD_ERROR = {};

    /**
     * Same order of checks as the password validator, with ACCOUNT bounds and ACCOUNT_PATTERN, and
     * ACCOUNT_ERROR messages at their own indexes.
     */
    public static Pair<Boolean, String> validUserName_Reg(String user) {
        boolean result = false;
        String des = null;
        if (user != null) {
            user = user.trim();
        }
        if (user == null || user.length() == 0) {
            des = ACCOUNT_ERROR[2];
        } else if (user.length() < ACCOUNT_MIN || user.length() > ACCOUNT_MAX) {
            des = ACCOUNT_ERROR[6];
        } else if (user.matches(NUMBER_PATTERN) || !user.matches(ACCOUNT_PATTERN)) {
            des = ACCOUNT_ERROR[6];
        } else {
            result = true;
        }

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * First requires BigDecimal to parse str, so null or malformed text gives false, then matches
     * the pattern against BigDecimal's canonical text rather than the raw input: "1e3" becomes
     * "1E+3" and "007" becomes "7".
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile(StringFog.decrypt(new byte[]{}, new byte[]{}));
        String bigStr;
        try {
            bigStr = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }

        Matcher isNum = pattern.matcher(bigStr);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Prefers the Application so callers get a context that is not tied to an Activity.
     */
    public static Context getContext() {
        // 优先返回Application，不存在时回退到全局Context
        Application application = AppGlobals.getApplication();
        if (application != null) {
            return application;
        }

        return AppGlobals.getContext();
    }
}
