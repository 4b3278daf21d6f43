/*
 * Order-creation response carrying an int way and a url in data.
 */
package com.xh.sdk.bean;

/**
 * 渠道下单结果
 */
public class CreatePayOrder extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int way;
        public String url;
    }
}
