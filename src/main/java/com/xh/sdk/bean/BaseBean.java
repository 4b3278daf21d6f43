/*
 * Common base for the response beans below. It holds a numeric code, a message and three enum
 * tags, reachable both as public fields and through getter/setter pairs. It also builds a short
 * text form of itself.
 */
package com.xh.sdk.bean;

import com.xh.channel.constants.ChannelBusAction;
import com.xh.sdk.StringFog;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.LoginType;

public class BaseBean {

    /**
     * The field is a boxed Integer, so an absent code stays null rather than 0; callers that unbox
     * it must check for null first.
     */
    public Integer code;
    public String msg;
    public BusAction busAction;
    public LoginType loginType;
    public ChannelBusAction channelBusAction;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BusAction getBusAction() {
        return busAction;
    }

    public void setBusAction(BusAction busAction) {
        this.busAction = busAction;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public ChannelBusAction getChannelBusAction() {
        return channelBusAction;
    }

    public void setChannelBusAction(ChannelBusAction channelBusAction) {
        this.channelBusAction = channelBusAction;
    }

    /**
     * Joins decrypted labels with code, msg and busAction. loginType and channelBusAction are left
     * out, and null values print as the word null.
     */
    @Override
    public String toString() {
        return  StringFog.decrypt(new byte[]{}, new byte[]{}) + code +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + busAction +
                '}';
    }
}
