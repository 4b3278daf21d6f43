/*
 * Validates account, password, phone, real-name and ID input. Each validator trims its input,
 * treats null as empty and returns a Pair of pass flag and message, where the message stays null
 * on success. Length bounds are constants, while regex patterns come from StringFog.decrypt when
 * the class loads.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;
import android.util.Pair;

import com.xh.sdk.StringFog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    static final int ACCOUNT_MIN = 6;
    static final int ACCOUNT_MAX = 16;
    static final String ACCOUNT_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final int PASSWORD_MIN = 6;
    static final int PASSWORD_MAX = 16;
    static final String PASSWORD_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String NUMBER_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String IDREG_PATTERN = StringFog.decrypt(new byte[]{}, new byte[]{});
    static final String[] ACCOUNT_ERROR = new String[]{};
    public static final String[] PASSWORD_ERROR = new String[]{};
    public static final String[] REALNAME_ERROR = new String[]{};

    public static boolean isMobileNo(String mobiles) {
        // Delegates with the built-in phone pattern.
        return isMobileNo(mobiles, StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    public static boolean isMobileNo(String mobiles, String pattern) {
        // An empty number always fails. A non-empty number passes when the pattern is empty or
        // fails to compile, because the exception is caught and returns true.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        } else if (TextUtils.isEmpty(pattern)) {
            return true;
        }
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(mobiles);
            return m.matches();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Login checks only the minimum length. For example, "  abc12  " trims to 5 characters and
     * fails with ACCOUNT_ERROR[5].
     */
    public static Pair<Boolean, String> validUserName_Login(String user) {
        String des = null;
        boolean result = false;
        if (user != null) {
            user = user.trim();
        }
        if (user == null || user.length() == 0) {
            des = ACCOUNT_ERROR[0];
        } else if (user.length() < ACCOUNT_MIN) {
            des = ACCOUNT_ERROR[5];
        } else {
            result = true;
        }
        return new Pair<>(result, des);
    }

    /**
     * Registration needs 6 to 16 characters inclusive. It rejects anything matching NUMBER_PATTERN
     * and requires a match with PASSWORD_PATTERN. Length and pattern failures share
     * PASSWORD_ERROR[10], so a 17-character password fails the same way as a pattern mismatch.
     */
    public static Pair<Boolean, String> validPassWord_Reg(String pw) {
        String des = null;
        boolean result = false;
        if (pw != null) {
            pw = pw.trim();
        }
        if (pw == null || pw.length() == 0) {
            des = PASSWORD_ERROR[3];
        } else if (pw.length() < PASSWORD_MIN || pw.length() > PASSWORD_MAX) {
            des = PASSWORD_ERROR[10];
        } else if (pw.matches(NUMBER_PATTERN) || !pw.matches(PASSWORD_PATTERN)) {
            des = PASSWORD_ERROR[10];
        } else {
            result = true;
        }
        return new Pair<>(result, des);
    }

    /**
     * Only the 6-character minimum applies here, with no maximum and no pattern.
     */
    public static Pair<Boolean, String> validPassWord(String pw) {
        String des = null;
        boolean result = false;
        if (pw != null) {
            pw = pw.trim();
        }

        if (pw == null || pw.length() == 0) {
            des = PASSWORD_ERROR[0];
        } else if (pw.length() < PASSWORD_MIN) {
            des = PASSWORD_ERROR[10];
        } else {
            result = true;
        }
        return new Pair<>(result, des);
    }

    public static Pair<Boolean, String> validRealname(String name) {
        String des = null;
        boolean result = false;
        if (name != null) {
            name = name.trim();
        }

        // Passes only for 2 to 10 characters after trimming with at least one character accepted
        // by getChinese. A 1-character name fails before getChinese runs.
        if (name == null || name.length() < 2 || name.length() > 10 || !getChinese(name))
            des = REALNAME_ERROR[0];
        else
            result = true;
        return new Pair<>(result, des);
    }

    /**
     * Each character is matched alone against the regex and the loop stops at the first match, so
     * one qualifying character is enough. Null or whitespace-only input returns false.
     */
    public static boolean getChinese(String str) {
        boolean hasChinese = false;
        if (str == null || "".equals(str.trim())) {
            return false;
        }
        String regex = StringFog.decrypt(new byte[]{}, new byte[]{});
        boolean isMatch;
        for (char c : str.toCharArray()) {
            isMatch = Pattern.matches(regex, String.valueOf(c));
            if (isMatch) {
                hasChinese = true;
                break;
            }

        }
        return hasChinese;
    }

    public static Pair<Boolean, String> validId(String id) {
        String des = null;
        boolean result = false;
        if (id != null) {
            id = id.trim();
        }

        // Empty input gets REALNAME_ERROR[3], and a pattern mismatch gets REALNAME_ERROR[1].
        if (id == null || id.length() == 0) {
            des = REALNAME_ERROR[3];
        } else if (!id.matches(IDREG_PATTERN)) {
            des = REALNAME_ERROR[1];
        } else
            result = true;
        return new Pair<>(result, des);
    }
}
