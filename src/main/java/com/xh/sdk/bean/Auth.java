/*
 * A plain holder of four public fields with no behaviour; unset booleans read false and msg reads
 * null.
 */
package com.xh.sdk.bean;

public class Auth {
    public boolean enter_game;
    public boolean need_auth;
    public String msg;
    public boolean play;
}
