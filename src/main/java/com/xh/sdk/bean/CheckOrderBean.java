/*
 * Extends the base response with a data block of order fields; toString lists data, code and msg.
 */
package com.xh.sdk.bean;

import com.xh.sdk.StringFog;

public class CheckOrderBean extends BaseBean {

    public DataBean data;

    @Override
    public String toString() {
        // DataBean has no toString of its own, so data prints as its class name and hash code, or
        // as null.
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + data + StringFog.decrypt(new byte[]{}, new byte[]{}) +
                code + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + '\'' + '}';
    }

    public static class DataBean {

        public double amt;
        public String my_order_no;
        public int play;
        public int send;
        public int delivery;
    }
}
