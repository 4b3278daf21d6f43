package com.xh.sdk.ui.pay;

/**
 * 订单状态回调接口
 */
public interface OrderStatusCallback {
    /**
     * 订单状态检查完成回调
     * @param orderId 订单ID
     * @param isSuccess 订单是否成功
     */
    void onOrderStatusChecked(String orderId, boolean isSuccess);
}
