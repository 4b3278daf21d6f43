/*
 * Post-login dialog config: a page url plus three int settings named state, interval and back.
 */
package com.xh.sdk.bean;

/**
 * 登录后弹窗配置
 */
public class LoginDialogBean extends BaseBean {
    public DataBean data;

    public static class DataBean {

        public String url;
        public int state;
        public int interval;
        public int back;
    }
}
