/*
 * Verification-code kinds, each tied to an SDKConstants.CodeType string that getDescription
 * returns instead of the enum's own name.
 */
package com.xh.sdk.bean;

import com.xh.sdk.constants.SDKConstants;

/**
 * 验证码类型
 */
public enum CodeType {
    FINDPWD(SDKConstants.CodeType.findpwd),
    REG(SDKConstants.CodeType.reg),
    QUICK_LOGIN(SDKConstants.CodeType.quick_login);

    private final String description;

    CodeType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
