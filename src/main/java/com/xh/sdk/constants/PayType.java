package com.xh.sdk.constants;

/**
 * 支付方式，type 为服务端支付列表中的 id
 */
public enum PayType {
    ALIPAY_APP(1),          //支付宝 app 支付
    WEIXIN_H5(2),           //微信 h5 支付
    WEIXIN_GONZHONGHAO(3),  //微信公众号支付
    XHY_PAY(4);             //平台币支付

    private final int type;

    PayType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
