/*
 * Online-time report response; its data payload reuses the Auth type.
 */
package com.xh.sdk.bean;

/**
 * 在线时长上报结果（防沉迷）
 */
public class IdAuthPping extends BaseBean {

    public Auth data;
}
