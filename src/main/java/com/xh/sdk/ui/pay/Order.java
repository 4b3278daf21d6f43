/*
 * Holds one failed-order row: database id, order number, status text and failed-check count.
 */
package com.xh.sdk.ui.pay;

public class Order {
    public int id;
    public String orderId;
    public String status;
    public int retryCount;

    public Order(String orderId, String status, int retryCount) {
        this.orderId = orderId;
        this.status = status;
        this.retryCount = retryCount;
    }
}
