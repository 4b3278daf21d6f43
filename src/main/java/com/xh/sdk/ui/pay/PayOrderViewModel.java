/*
 * Builds the create-order request from the SDKManager's current order and role info, the last
 * token and the device's Android id, and posts it. Results are not published on the Bus but passed
 * to the single CallBack set by the caller, as PayListDialog.doPay does.
 */
package com.xh.sdk.ui.pay;

import android.text.TextUtils;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.OrderBean;

import java.util.HashMap;

public class PayOrderViewModel extends BaseViewModel<OrderBean> {
    /**
     * Raw CallBack set by the caller; while it is null, both success and error results are
     * dropped.
     */
    private CallBack callBack;
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(OrderBean response) {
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
        HashMap<String, String> param = new HashMap<>();
        // When order or role info is missing, the method returns before addParams and
        // setUrlNotHost, so this request gets neither parameters nor a URL.
        if (SDKManager.getInstance().getOrderInfo() == null || SDKManager.getInstance().getRoleInfo() == null){
            return ;
        }
        param.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().cpOrderId);
        String extraParams = SDKManager.getInstance().getOrderInfo().extraParams;
        // Empty or null extraParams are replaced by a fixed fallback string and not sent empty.
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , TextUtils.isEmpty(extraParams) ? StringFog.decrypt(new byte[]{}, new byte[]{}) : extraParams);
        // The parameter map holds only strings, so the numeric price is converted with
        // String.valueOf.
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , String.valueOf(SDKManager.getInstance().getOrderInfo().price));
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getOrderInfo().getProduct_id());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getOrderInfo().goodsName);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getRoleInfo().role_name);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getRoleInfo().role_id);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getRoleInfo().role_level);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getRoleInfo().server_id);
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , SDKManager.getInstance().getRoleInfo().server_name);
        // Concatenating with "" turns a null Android id into the text "null" rather than putting
        // null into the map.
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}) , "" + DeviceUtil.getAndroidId());
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
