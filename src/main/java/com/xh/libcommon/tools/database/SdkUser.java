/*
 * Holds one saved account row's four text columns.
 */
package com.xh.libcommon.tools.database;

/** A remembered account. */
public class SdkUser {
    public String loginName;
    public String password;
    public String token;
    public String phone;
}
