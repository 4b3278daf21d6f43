/*
 * Holds one order as public string fields with setters. toString lists every field for logs.
 * RuntimeSignalHub puts that text into the before_order breadcrumb.
 */
package com.xh.libcommon.model;

public class OrderInfo {
    public String cpOrderId;
    /**
     * Starts as "" rather than null, so toString prints extraParams='' until a setter changes it.
     */
    public String extraParams = "";
    /**
     * The price is a string, so its format and unit are whatever the caller sets.
     */
    public String price;
    public String goodsName;
    public String product_id;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    @Override
    public String toString() {
        // A null field prints as 'null' inside the quotes, e.g. price='null'.
        return "OrderInfo{cpOrderId='" + cpOrderId + "', price='" + price + "', goodsName='" + goodsName
                + "', product_id='" + product_id + "', extraParams='" + extraParams + "'}";
    }
}
