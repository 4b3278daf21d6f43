/*
 * Creates a payment order for a chosen payment way and broadcasts the outcome on the default Bus
 * instead of through a callback. The caller sets the order number and way, initDatas reads price
 * and goods name from the SDKManager order info, and loadDatas hands the model to post. Success
 * and failure both post a CreatePayOrder whose data.way is the requested way, so subscribers can
 * tell which way a result belongs to.
 */
package com.xh.sdk.ui.pay;

import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.CreatePayOrder;

import java.util.HashMap;

public class CreateChannelPayOrder extends BaseViewModel<CreatePayOrder> {
    private String myOrderNo;
    private int way;

    public CreateChannelPayOrder() {
    }

    public void setMyOrderNo(String myOrderNo) {
        this.myOrderNo = myOrderNo;
    }

    public void setWay(int way) {
        this.way = way;
    }

    @Override
    public void onSuccess(CreatePayOrder response) {
        // A null response posts nothing, so subscribers get no event in that case.
        if (response == null) {
            return;
        }
        if (response.data == null) {
            response.data = new CreatePayOrder.DataBean();
        }
        response.data.way = way;
        Bus.getDefault().post(response);
    }

    @Override
    public void onError(String response) {
        CreatePayOrder createPayOrder = new CreatePayOrder();
        createPayOrder.msg = response;
        // errorCode is not declared here, so it comes from the base model; it is copied into the
        // response built for the failure.
        createPayOrder.code = errorCode;
        if (createPayOrder.data == null) {
            createPayOrder.data = new CreatePayOrder.DataBean();
        }
        createPayOrder.data.way = way;
        Bus.getDefault().post(createPayOrder);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        // Without order info the method returns before any parameter or path is set.
        if (SDKManager.getInstance().getOrderInfo() == null) {
            return;
        }
        param.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), myOrderNo);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), String.valueOf(SDKManager.getInstance().getOrderInfo().price));
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().goodsName);
        // The way is sent as decimal text, e.g. way 2 becomes "2".
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), way + "");
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
