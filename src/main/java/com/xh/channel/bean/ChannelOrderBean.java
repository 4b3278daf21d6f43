/*
 * Holds the result of a channel order: a play flag and the channel's pay data as one string. Both
 * are public fields that also have plain getters and setters.
 */
package com.xh.channel.bean;

import com.xh.sdk.bean.BaseBean;

/**
 * 渠道下单结果
 */
public class ChannelOrderBean extends BaseBean {

    public boolean play;
    public String channelPayDatas;

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public String getChannelPayDatas() {
        return channelPayDatas;
    }

    public void setChannelPayDatas(String channelPayDatas) {
        this.channelPayDatas = channelPayDatas;
    }
}
