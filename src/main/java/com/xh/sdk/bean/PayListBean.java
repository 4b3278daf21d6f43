/*
 * Payment-method list in which each entry has an id and a name; PayType's numbers are these ids.
 */
package com.xh.sdk.bean;

import java.util.List;

/**
 * 支付方式列表
 */
public class PayListBean extends BaseBean {

    public List<DataBean> data;

    public static class DataBean {

        public int id;
        public String name;
    }
}
