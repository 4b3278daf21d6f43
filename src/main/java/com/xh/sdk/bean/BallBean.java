/*
 * Floating-ball config response; BallViewManager loads data.icon onto the ball.
 */
package com.xh.sdk.bean;

/**
 * 悬浮球配置
 */
public class BallBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public String icon;
    }
}
