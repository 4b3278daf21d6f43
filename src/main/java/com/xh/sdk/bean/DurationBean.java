/*
 * Play-time status response whose payload in data is an Auth object.
 */
package com.xh.sdk.bean;

/**
 * 游戏时长状态
 */
public class DurationBean extends BaseBean {

    public Auth data;
}
