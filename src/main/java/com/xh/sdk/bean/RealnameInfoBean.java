/*
 * Real-name verification result. data holds entry and auth flags, a result code, an access token,
 * an error message, and id_info with the checked name and ID number.
 */
package com.xh.sdk.bean;

/**
 * 实名认证结果
 */
public class RealnameInfoBean extends BaseBean {
    public DataBean data;

    public static class DataBean {

        public boolean enter_game;
        public int auth_result;
        public boolean is_auth;
        public String access_token;
        public String error_msg;
        public IdInfo id_info;

        public static class IdInfo {

            public String real_name;
            public String id_number;
        }
    }
}
