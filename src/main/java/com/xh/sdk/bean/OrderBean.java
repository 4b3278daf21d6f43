/*
 * Response bean whose data block holds an order count, number, info, price and a nested Auth.
 */
package com.xh.sdk.bean;

import com.google.gson.Gson;

public class OrderBean extends BaseBean {

    public DataBean data;

    public static class DataBean {

        public int count;
        public String my_order_no;
        public String info;
        public double price;
        public Auth auth;

        /**
         * Serializes this DataBean, including auth, with a new Gson instance on each call; Gson
         * skips null fields by default.
         */
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
