package com.xh.sdk.bean;

/**
 * 平台用户信息
 */
public class XhyUserInfo extends BaseBean {
}
