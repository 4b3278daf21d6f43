/*
 * Collects the SDK's fixed values: one integer status code and many strings, each produced by
 * StringFog.decrypt when its enclosing class initializes. Nested static classes group the values
 * by purpose: real-name checks, verification code kinds, and role actions.
 */
package com.xh.channel.constants;

import com.xh.sdk.StringFog;

/**
 * SDK自有配置
 */
public class SDKConstants {
    /**
     * The only final field here. It is decoded once when SDKConstants initializes.
     */
    public final static String SDK_VERSION = StringFog.decrypt(new byte[]{}, new byte[]{}); //SDK版本号

    /**
     * success is a plain, non-final static, so any code can reassign it and change what every
     * later read sees.
     */
    public static class Codes {
        public static int success = 200;
    }

    /**
     * Each nested class initializes on its own first use, so its strings are decoded then and not
     * when SDKConstants loads.
     */
    public static class RealnameConfig {
        public static String login = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String reg = StringFog.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * Values name the purpose of a verification code request, such as registration, binding or
     * password change; like the other strings here, they are mutable statics.
     */
    public static class CodeType {
        public static String findpwd = StringFog.decrypt(new byte[]{}, new byte[]{}); //找回密码
        public static String reg = StringFog.decrypt(new byte[]{}, new byte[]{});         //注册
        public static String unbind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String bind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String change_bind = StringFog.decrypt(new byte[]{}, new byte[]{});
        public static String up_pwd = StringFog.decrypt(new byte[]{}, new byte[]{}); //修改密码
        public static String bind_confirm = StringFog.decrypt(new byte[]{}, new byte[]{}); //确认绑定
        public static String reserve = StringFog.decrypt(new byte[]{}, new byte[]{}); //预留
        public static String quick_login = StringFog.decrypt(new byte[]{}, new byte[]{}); //快速登录
        public static String certification = StringFog.decrypt(new byte[]{}, new byte[]{}); //实名认证
    }

    /**
     * One value per role lifecycle event, as named in the trailing comments.
     */
    public static class RoleAction {
        public static String roleCreate = StringFog.decrypt(new byte[]{}, new byte[]{}); // 角色创建
        public static String enterGame = StringFog.decrypt(new byte[]{}, new byte[]{}); // 进入游戏
        public static String roleUplevel = StringFog.decrypt(new byte[]{}, new byte[]{}); // 角色升级
        public static String exitGame = StringFog.decrypt(new byte[]{}, new byte[]{}); // 退出游戏
        public static String serverSeclet = StringFog.decrypt(new byte[]{}, new byte[]{}); // 选服
        public static String changeName = StringFog.decrypt(new byte[]{}, new byte[]{}); // 改名
    }

    /**
     * These top-level strings are decoded with SDK_VERSION during SDKConstants initialization and,
     * not being final, can be overwritten at runtime.
     */
    public static String USER_DATA_BASE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String token = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static String uinfo = StringFog.decrypt(new byte[]{}, new byte[]{}); //用户信息
    public static String Protocol_state= StringFog.decrypt(new byte[]{}, new byte[]{}); //协议状态
}
