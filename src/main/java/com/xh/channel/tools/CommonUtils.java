/*
 * Static checks for login, registration and real-name input, each returning a Pair of a pass flag
 * and, on failure, an entry from the matching error-message array (null on success). Each
 * validator trims its input and then tests emptiness, then length bounds, then one or more regular
 * expressions, stopping at the first failure. The expressions are built by StringFog.decrypt when
 * the class loads, and the mobile check builds its default one on every call.
 */
package com.xh.channel.tools;

import android.text.TextUtils;
import android.util.Pair;

import com.xh.sdk.StringFog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    static final int ACCOUNT_MAX = 16;
    /**
     * Lower bound used by validUserName_Login, so a trimmed user name of 5 characters fails and
     * one of 6 passes.
     */
    static final int ACCOUNT_MIN = 6;
    /**
     * Inclusive bounds checked by validPassWord_Reg (6 to 16 characters); validPassWord checks
     * only PASSWORD_MIN.
     */
    static final int PASSWORD_MAX = 16;
    static final int PASSWORD_MIN = 6;
    /**
     * Decoded once at class initialisation; ACCOUNT_PATTERN also serves as the allowed-character
     * rule for registration passwords.
     */
    static final String ACCOUNT_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String PASSWORD_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String NUMBER_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String IDREG_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    /**
     * The validators pick a failure reason from these arrays by fixed index.
     */
    static final String[] ACCOUNT_ERROR = {};

    public static final String[] PASSWORD_ERROR = {};

    public static final String[] REALNAME_ERROR = {};

    /**
     * 判断是否为手机号码格式规则
     *
     * @param mobiles
     * @return
     */
    public static boolean isMobileNo(String mobiles) {
        // Delegates with a default pattern that is decoded again on each call.
        return isMobileNo(mobiles, StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    /**
     * 判断是否为手机号码
     *
     * @param mobiles
     * @param pattern 为空时视为匹配
     * @return
     */
    public static boolean isMobileNo(String mobiles, String pattern) {
        // An empty number fails before any pattern is used, while an empty pattern accepts any
        // non-empty number.
        if (TextUtils.isEmpty(mobiles)) return false;
        if (TextUtils.isEmpty(pattern)) return true;
        // matches() requires the whole string to match, not a substring; if compiling or matching
        // throws, control falls through to the final return true.
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(mobiles);
            return m.matches();
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * 检测用户名正确性
     *
     * @param user
     * @return Pair< 适合，错误原因 / 合适，null>
     */
    public static Pair<Boolean, String> validUserName_Login(String user) {
        boolean result = false;
        String des = null;

        // Trimming first means "  abcdef  " is measured as 6 characters and passes.
        if (user != null) user = user.trim();
        if (user == null || user.length() == 0) {
            des = ACCOUNT_ERROR[0]; //用户名为空
        } else if (user.length() < ACCOUNT_MIN) {
            des = ACCOUNT_ERROR[5];//用户名少于6字符
        } else {
            result = true;
        }

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 检测密码正确性
     *
     * @param pw
     * @return Pair< 适合，错误原因 / 合适，null>
     */
    public static Pair<Boolean, String> validPassWord_Reg(String pw) {
        boolean result = false;
        String des = null;

        if (pw != null) pw = pw.trim();
        if (pw == null || pw.length() == 0) {
            des = PASSWORD_ERROR[3]; //新密码为空
        } else if (pw.length() < PASSWORD_MIN || pw.length() > PASSWORD_MAX) {
            des = PASSWORD_ERROR[10];//新密码少于6字符 不能够超过16字符
        } else if (pw.matches(NUMBER_PATTERN) || !pw.matches(ACCOUNT_PATTERN)) {
            des = PASSWORD_ERROR[10];
        } else result = true;

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 检测密码正确性
     *
     * @param pw
     * @return Pair< 适合，错误原因 / 合适，null>
     */
    public static Pair<Boolean, String> validPassWord(String pw) {
        boolean result = false;
        String des = null;

        if (pw != null) pw = pw.trim();
        if (pw == null || pw.length() == 0) {
            des = PASSWORD_ERROR[0]; //密码为空
        } else if (pw.length() < PASSWORD_MIN) {
            des = PASSWORD_ERROR[10];//密码少于6字符
        } else result = true;

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 检查中文真实信息
     *
     * @param name
     * @return
     */
    public static Pair<Boolean, String> validRealname(String name) {
        boolean result = false;
        String des = null;

        if (name != null) name = name.trim();
        // Short-circuit order keeps null away from getChinese; e.g. a one-character name fails on
        // length, and every failure shares the reason at index 0.
        if (name == null || name.length() < 2 || name.length() > 10 || !getChinese(name)) {
            des = REALNAME_ERROR[0];
        } else result = true;

        return new Pair<Boolean, String>(result, des);
    }

    /**
     * 判断含有中文的汉字
     *
     * @param str
     * @return
     */
    public static boolean getChinese(String str) {
        // Blank input is false; otherwise the loop stops at the first character that matches the
        // decoded pattern on its own, so one matching character is enough.
        if (str == null || "".equals(str.trim())) return false;
        char[] chars = str.toCharArray();
        boolean hasChinese = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (Pattern.matches(StringFog.decrypt(new byte[]{}, new byte[]{}), String.valueOf(c))) {
                hasChinese = true;
                break;
            }
        }
        return hasChinese;
    }

    /**
     * 验证id号码
     *
     * @param id
     * @return
     */
    public static Pair<Boolean, String> validId(String id) {
        boolean result = false;
        String des = null;

        if (id != null) id = id.trim();
        if (id == null || id.length() == 0) {
            des = REALNAME_ERROR[3]; //身份证号码为空
        } else if (!id.matches(IDREG_PATTERN)) {
            des = REALNAME_ERROR[1];//真实身份证号码有误
        } else result = true;

        return new Pair<Boolean, String>(result, des);
    }

}
