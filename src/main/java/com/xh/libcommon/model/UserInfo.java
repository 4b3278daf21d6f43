/*
 * Holds the login result that reaches ILoginListener: a uid and a token, each with a setter.
 */
package com.xh.libcommon.model;

public class UserInfo {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints the token value itself along with the uid.
        return "UserInfo{uid='" + uid + "', token='" + token + "'}";
    }
}
