/*
 * Gathers shared string values and one numeric code as public static fields, grouped into nested
 * classes for realname configuration, verification code types and role actions. Each string comes
 * from StringFog.decrypt when its class is initialized, and each nested class is initialized on
 * its own first use. None of the fields is final, so any code can reassign one at run time, and
 * every later reader then sees the new value.
 */
package com.xh.sdk.constants;

import com.xh.sdk.StringFog;

public class SDKConstants {
    public static String SDK_VERSION = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String USER_DATA_BASE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String token = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String uinfo = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String Protocol_state = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String switch_account_btn = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String xh_user_name = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String xh_user_password = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static class Codes{
        /**
         * The status code named success, 200.
         */
        public static int success = 200;
    }

    public static class RealnameConfig {
        //登录相关
        public static String login = StringFog.decrypt(new byte[]{}, new byte[]{});
        //注册相关
        public static String reg = StringFog.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * One string per verification code type. reg here is a separate field from RealnameConfig.reg,
     * so the two can hold different values.
     */
    public static class CodeType{
        public static String findpwd = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String reg = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String unbind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String bind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String change_bind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String up_pwd = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String bind_confirm = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String reserve = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String quick_login = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String certification = StringFog.decrypt(new byte[]{},
                new byte[]{});
    }

    /**
     * One string per role action, from roleCreate to changeName, decrypted once when RoleAction is
     * first used.
     */
    public static class RoleAction{
        public static String roleCreate = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String enterGame = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String roleUplevel = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String exitGame = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String serverSeclet = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String changeName = StringFog.decrypt(new byte[]{}, new byte[]{});
    }
}
