/*
 * Mirrors a response shaped as code, msg and data: agreement URL, privacy URL and instruction
 * text.
 */
package com.xh.libcommon.model;

public class ProtocolConfig {
    public Integer code;
    public String msg;
    public DataBean data;

    public static class DataBean {
        public String user_agreement_url;
        public String privacy_policy_url;
        public String instructions_text;
    }
}
