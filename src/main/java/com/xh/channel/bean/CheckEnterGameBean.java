/*
 * Reply to an enter-game check. Its top level holds a code and message, and the nested DataBean
 * holds the enter_game decision with its own message. toString joins labels from StringFog.decrypt
 * with the field values.
 */
package com.xh.channel.bean;

import com.xh.sdk.StringFog;

public class CheckEnterGameBean {

    public int code;
    public String msg;
    public DataBean data;

    @Override
    public String toString() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + code
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + "'"
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + data + "}";
    }

    /**
     * A non-static inner class, so each instance needs an enclosing CheckEnterGameBean to be
     * created.
     */
    public class DataBean {

        public boolean enter_game;
        public String msg;


        public boolean isEnter_game() {
            return enter_game;
        }

        public void setEnter_game(boolean enter_game) {
            this.enter_game = enter_game;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public String toString() {
            return StringFog.decrypt(new byte[]{}, new byte[]{}) + enter_game
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + "'}";
        }
    }
}
