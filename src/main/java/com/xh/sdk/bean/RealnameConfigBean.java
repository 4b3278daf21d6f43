/*
 * Real-name config response; as with the duration beans, data holds an Auth.
 */
package com.xh.sdk.bean;

/**
 * 实名及防沉迷配置
 */
public class RealnameConfigBean extends BaseBean {

    public Auth data;
}
