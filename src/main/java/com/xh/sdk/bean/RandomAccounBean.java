/*
 * Generated-account response carrying a username and password in data.
 */
package com.xh.sdk.bean;

/**
 * 随机账号
 */
public class RandomAccounBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public String uname;
        public String password;
    }
}
