/*
 * Adds a data block with img, url and two Integer flags to the base response. Its toString prints
 * only data, and data's own toString lists all four fields.
 */
package com.xh.sdk.bean;

import com.xh.sdk.StringFog;

public class ExitGameBean extends BaseBean{
    public DataBean data;

    @Override
    public String toString() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + data + '}';
    }

    public static class DataBean {

        public String img;
        public String url;
        /**
         * These are boxed, so back and state stay null when not set and print as null.
         */
        public Integer back;
        public Integer state;

        @Override
        public String toString() {
            return StringFog.decrypt(new byte[]{}, new byte[]{}) + img + '\'' +
                    StringFog.decrypt(new byte[]{}, new byte[]{}) + url + '\'' +
                    StringFog.decrypt(new byte[]{}, new byte[]{}) + back +
                    StringFog.decrypt(new byte[]{}, new byte[]{}) + state +
                    '}';
        }
    }
}
