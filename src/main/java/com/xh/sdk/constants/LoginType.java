/*
 * Login kinds; getType reports name(), so renaming a constant changes the value reported.
 */
package com.xh.sdk.constants;

/**
 * 第三方登录方式
 */
public enum LoginType {
    LOGIN_QUICK_PHONE;  //一键登录

    /**
     * 上报给服务端的登录方式
     */
    public String getType() {
        return name();
    }
}
