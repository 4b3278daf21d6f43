/*
 * Holds request parameter-name constants and signs a parameter map with a message digest. Keys are
 * sorted, pairs with null or empty values are skipped, and each remaining pair is written with
 * separators. The game key is then appended, and the digest of that text is returned as hex.
 * encodeMd5Parameter builds and logs the text; encryptionMd5 does the hashing and can also be
 * called on its own.
 */
package com.xh.libcommon.tools;

import android.text.TextUtils;

import com.xh.sdk.StringFog;
import com.xh.libcommon.base.IStatistics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CommonHttApi {
    public static CommonHttApi commonHttApi;

    private static IStatistics iStatistics;

    public static final String android_2 = StringFog.decrypt(new byte[]{-72,-65,34,-21,-12,-5,96,-49,-77},new byte[]{-35,-58,-38,70});
    public static final String SIGN = StringFog.decrypt(new byte[]{-14,63,-14,30},new byte[]{-100,79,-100,107});

    public static final String PID = StringFog.decrypt(new byte[]{87,109,-31},new byte[]{118,24,-125,-116});
    public static final String GID = StringFog.decrypt(new byte[]{120,85,-45},new byte[]{19,50,-93,-92});
    public static final String P_MID = StringFog.decrypt(new byte[]{-85,-111,-101,41,-115},new byte[]{-62,-9,-31,76,-7,-104});

    public static final String MID = StringFog.decrypt(new byte[]{4,16,17},new byte[]{107,99,121,88});
    public static final String OS = StringFog.decrypt(new byte[]{116,33},new byte[]{19,68});
    public static final String IDFA = StringFog.decrypt(new byte[]{81,-88,-22,74,87},new byte[]{32,-65,-102,39});
    public static final String MOBILE = StringFog.decrypt(new byte[]{30,-99,52,-28,-57,7},new byte[]{119,-12,88,-110,-83,111});

    public static final String CODE = StringFog.decrypt(new byte[]{121,-4,-56,-27},new byte[]{10,-115,-86,-125});

    public static final String UINFO = StringFog.decrypt(new byte[]{41,24,21,-57,11,32},new byte[]{93,90,57,-122,98,93});
    public static final String UNAME = StringFog.decrypt(new byte[]{81,-70,93,-44},new byte[]{51,-51,41,-69});
    public static final String PASSWORD = StringFog.decrypt(new byte[]{93,117,73,-42,-43,-10,31,88},new byte[]{54,19,61,-77,-119,-108,95,50});

    public static final String ACCESS_TOKEN = StringFog.decrypt(new byte[]{87,45,-107,20,18,-27,-10,127,-28},new byte[]{38,68,-5,93,125,-119,-110,10});

    public static final String TYPE = StringFog.decrypt(new byte[]{-60,-86,-74,-1},new byte[]{-94,-51,-44,-108});

    public static final String REAL_NAME = StringFog.decrypt(new byte[]{120,-88,69,70,-77,56,5,97},new byte[]{75,-67,59,41,-37,66,117,3});
    public static final String ID_NUMBER = StringFog.decrypt(new byte[]{-70,121,-47,105,98,44,-57},new byte[]{-33,55,-75,27,11,72,-79,98});

    public static final String ROLE_INFO = StringFog.decrypt(new byte[]{14,-22,-47,-110,-60,-110,19,-91},new byte[]{99,-124,-91,-26,-84,-5,125,-45});
    public static final String ACTION = StringFog.decrypt(new byte[]{101,109,11,121,-68,56},new byte[]{8,10,99,24,-34,80});
    public static final String TM = StringFog.decrypt(new byte[]{59,-113,-18,-15,106,-95},new byte[]{79,-2,-107,-112,39,-38});
    /**
     * Creates one shared instance lazily, with double-checked locking on the class.
     */
    public static CommonHttApi getInstance() {
        if (commonHttApi == null) {
            synchronized (CommonHttApi.class) {
                if (commonHttApi == null) {
                    commonHttApi = new CommonHttApi();
                }
            }
        }
        return commonHttApi;
    }

    private String erroMesg = StringFog.decrypt(new byte[]{-94,-60,113,52,-20,-57,122,-43},new byte[]{-111,-91,59,87,-12,-84,58,19});

    /**
     * Md5加密参数
     */
    public static String encodeMd5Parameter(HashMap<String, String> map, String gameKey) {
        // A null map or key yields "" instead of a signature, the same result as a failed digest.
        if (map == null || gameKey == null) {
            return "";
        }

        Set<String> keySet = map.keySet();
        List<String> list = new ArrayList<>(keySet);
        // Sorting makes the signature independent of HashMap iteration order. String's natural
        // order compares char values, so "B" sorts before "a".
        Collections.sort(list);

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            String key = list.get(i);//sort过的key,其values为null或为空则舍弃掉。
            Object value = map.get(list.get(i));
            // String.valueOf never returns null, so only null and empty values are dropped.
            // Example: {b="2", a="1", c=""} writes a, the first separator, 1, the second
            // separator, then the same for b; c is left out.
            if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
                stringBuilder.append(key).append(StringFog.decrypt(new byte[]{-52},new byte[]{-72,30})).append(value).append(StringFog.decrypt(new byte[]{-42},new byte[]{-65,23}));
            }
        }
        // logged without the game key
        String params = stringBuilder.toString();
        //添加游戏key
        stringBuilder.append(gameKey);

        String encodemd5 = encryptionMd5(stringBuilder.toString());

        // Logs the finished hash together with the text that was hashed.
        LogUtil.d(StringFog.decrypt(new byte[]{-37,74,116,-3,-20,65,87,-6,-119,-78,-50,79},new byte[]{-71,35,48,-111,-98,38,58,-98})+encodemd5+StringFog.decrypt(new byte[]{67,94,-102,-59,73,61,-108,21,-30},new byte[]{36,43,-25,-80,61,86,-2,96})+params);
        return encodemd5;
    }

    public static String encryptionMd5(String encryption) {
        String md5Value = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(StringFog.decrypt(new byte[]{24,17,-103},new byte[]{117,64,-14,-108}));
            // getBytes uses the platform default charset, so non-ASCII values are hashed as that
            // charset's bytes.
            digest.update(encryption.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer md5StrBuff = new StringBuffer("");
            for (int i = 0; i < messageDigest.length; i++) {
                // Java bytes are signed, and adding 256 maps -128..-1 to 128..255; e.g. -1 becomes
                // 255 and prints as "ff".
                int messDigIndex = messageDigest[i];
                if (messDigIndex < 0) {
                    messDigIndex += 256;
                }
                // Integer.toHexString gives a single digit for values below 16, so such bytes get
                // a prefix appended first; 10 becomes that prefix then "a".
                if (messDigIndex < 16) {
                    md5StrBuff.append(StringFog.decrypt(new byte[]{},new byte[]{}));
                }
                md5StrBuff.append(Integer.toHexString(messDigIndex));
            }
            md5Value = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Value;
    }
}
