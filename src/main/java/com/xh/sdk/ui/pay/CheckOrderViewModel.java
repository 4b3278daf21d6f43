/*
 * Checks the status of one order over the network: a caller sets the order number and a CallBack.
 * initDatas puts the token, order number and Android ID into the request parameters and sets the
 * request path, and loadDatas hands this model to post. The reply comes back through onSuccess or
 * onError, which pass it on to the CallBack.
 */
package com.xh.sdk.ui.pay;

import android.text.TextUtils;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.CheckOrderBean;

import java.util.HashMap;

public class CheckOrderViewModel extends BaseViewModel<CheckOrderBean> {
    private String my_order_no;
    private CallBack callBack;

    public void setMyorderNo(String orderNo) {
        this.my_order_no = orderNo;
    }

    public CheckOrderViewModel() {
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public void onSuccess(CheckOrderBean response) {
        // Without a registered CallBack the result is silently dropped.
        if (callBack == null){
            return;
        }
        callBack.onSuccess(response);
    }

    @Override
    public void onError(String response) {
        if (callBack == null){
            return;
        }
        callBack.onError(response);
    }

    @Override
    public void initDatas() {
        // With no order number set, the method returns before any parameter or path is set.
        if (TextUtils.isEmpty(my_order_no)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), my_order_no);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), DeviceUtil.getAndroidId() + "");
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
