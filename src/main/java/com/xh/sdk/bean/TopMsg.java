/*
 * Marquee message response carrying a state int, the text content and a url.
 */
package com.xh.sdk.bean;

/**
 * 顶部跑马灯消息
 */
public class TopMsg extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int state;
        public String content;
        public String url;
    }
}
