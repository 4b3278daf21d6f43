package com.xh.channel.constants;

/**
 * 渠道 Bus 事件类型
 */
public enum ChannelBusAction {
    CHANNEL_INIT,       //渠道初始化
    CHANNEL_DEVICELOG,  //设备埋点
    CHANNEL_PAY         //渠道下单
}
