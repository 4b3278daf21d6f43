/*
 * Order-check reply. BaseBean supplies code and msg, and DataBean adds two integer fields, play
 * and delivery, all of which toString prints.
 */
package com.xh.channel.bean;

import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;

public class CheckOrderBean extends BaseBean {

    public DataBean data;

    @Override
    public String toString() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + data
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + code
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg
                + "'}";
    }

    public static class DataBean {

        public int play;
        public int delivery;
    }
}
