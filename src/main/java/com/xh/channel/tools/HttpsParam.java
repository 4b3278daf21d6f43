/*
 * Builds and signs request parameters: packHttpParams adds common ids, a timestamp, the OS value
 * and the device id to a map and signs it. encodeMd5Parameter sorts the keys, joins the non-null
 * key/value pairs, appends the app key and hashes the text with encryptionMd5, which returns
 * lowercase hex. packHttpParams prefers ids saved through SpUtils over the configured ones.
 */
package com.xh.channel.tools;

import android.text.TextUtils;

import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HttpsParam {
    public static final String android_2 = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String SIGN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String GID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String P_MID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String OS = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String IDFA = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MOBILE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TM = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * 将公共参数放入map并签名
     */
    public static HashMap<String, String> packHttpParams(HashMap<String, String> params) {
        // A null argument gets a fresh map; otherwise the caller's map is changed in place and
        // returned.
        if (params == null) {
            params = new HashMap<>();
        }
        String spPMid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        String spMid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        params.put(PID, ChannelConfig.getInstance().getXhPid());
        params.put(GID, ChannelConfig.getInstance().getXhGid());
        // Both P_MID and MID use saved values only when the saved mid is non-empty; otherwise both
        // fall back to ChannelConfig.
        params.put(P_MID, TextUtils.isEmpty(spMid) ? ChannelConfig.getInstance().getXhPMid() : spPMid);
        params.put(MID, TextUtils.isEmpty(spMid) ? ChannelConfig.getInstance().getXhMid() : spMid);
        // Divides by 100, giving tenths of a second: 12345678 ms is sent as "123456".
        params.put(TM, System.currentTimeMillis() / 100 + "");
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        // Signed last, so every common parameter above is covered.
        params.put(SIGN, encodeMd5Parameter(params, ChannelConfig.getInstance().getXhGameKey()));
        return params;
    }

    /**
     * Returns "" when the map or the key is null.
     */
    public static String encodeMd5Parameter(HashMap<String, String> map, String appKey) {
        if (map == null || appKey == null)
            return "";
        Set<String> keyset = map.keySet();
        List<String> list = new ArrayList<String>(keyset);
        // Sorting makes the signature independent of HashMap order: keys {b, a} are always joined
        // as a, then b.
        Collections.sort(list);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            String key = list.get(i);
            Object val = map.get(list.get(i));
            // Pairs with null values are skipped and add nothing to the signed text.
            if (val != null) {
                builder.append(key).append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(val).append(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }
        }
        // The app key comes last, after every pair.
        builder.append(appKey);
        String sign = encryptionMd5(builder.toString());
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + sign);
        return sign;
    }


    public static String encryptionMd5(String plainText) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance(StringFog.decrypt(new byte[]{}, new byte[]{}));
            // getBytes() uses the platform default charset, so non-ASCII values hash as that
            // encoding.
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Maps the signed byte to 0..255, e.g. -1 becomes 255 and prints as "ff"; 10 would
                // print as "a" alone, hence the padding below.
                if (i < 0)
                    i += 256;
                // 不足两位时补前导字符
                if (i < 16)
                    buf.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Stays "" if the digest algorithm is unavailable.
        return result;
    }
}
