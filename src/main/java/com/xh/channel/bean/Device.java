/*
 * Holds the login and play flags that SDKManager.setInitBean parses out of the init reply's
 * decrypted device string. A flag that is absent from that JSON stays false.
 */
package com.xh.channel.bean;

import com.xh.sdk.StringFog;

public class Device {

    public boolean login;
    public boolean play;


    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public String toString() {
        return StringFog.decrypt(new byte[]{}, new byte[]{})
                + login + StringFog.decrypt(new byte[]{}, new byte[]{})
                + play + "}";
    }
}
