package com.xh.sdk.bean;

/**
 * SDK 用户信息
 */
public class SdkUserInfo {
}
