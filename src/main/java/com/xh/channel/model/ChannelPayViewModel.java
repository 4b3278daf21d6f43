/*
 * Creates a payment order on the server from the SDK's current order and role info, and broadcasts
 * the reply to the payment flow. initDatas reads the token, the order and role fields and any
 * stored risk-control text. It passes them through addChannelCommonParams and sets the endpoint,
 * and loadDatas then posts the request. onSuccess parses the raw JSON reply. A non-success code is
 * shown to the user. A success yields a ChannelOrderBean that carries the full reply and a play
 * flag taken from an encoded field inside the data object.
 */
package com.xh.channel.model;

import android.text.TextUtils;

import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.ChannelOrderBean;
import com.xh.channel.constants.ChannelBusAction;
import com.xh.channel.constants.SDKConstants;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The response type is String, so parsing is done here with org.json rather than by the base
 * class.
 */
public class ChannelPayViewModel extends BaseViewModel<String> {

    @Override
    public void onSuccess(String response) {
        try {
            // Any parse failure, missing key or decode failure in this block falls to the catch
            // below, which only logs, and no bean is posted in that case.
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt(StringFog.decrypt(new byte[]{}, new byte[]{}));
            String msg = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
            if (code != SDKConstants.Codes.success) {
                showMsg(msg);
                LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + StringFog.decrypt(new byte[]{}, new byte[]{}) + code);
            } else {
                String data = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                JSONObject dataJson = new JSONObject(data);
                // The flag stays false unless the data object holds the encoded field and the
                // decoded JSON also holds the flag key.
                boolean play = false;
                if (dataJson.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                    String device = dataJson.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    // The field is decoded with the game key from ChannelConfig, and the result
                    // must itself be JSON text, or the next line throws.
                    String decodeData = EncryptUtils.decodeString(device, ChannelConfig.getInstance().getXhGameKey());
                    JSONObject devicejson = new JSONObject(decodeData);
                    if (devicejson.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                        play = devicejson.getBoolean(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    }
                }

                ChannelOrderBean bean = new ChannelOrderBean();
                // The whole reply text is stored, not just the data object, so the subscriber can
                // read every field.
                bean.setChannelPayDatas(response);
                bean.setChannelBusAction(ChannelBusAction.CHANNEL_PAY);
                bean.setPlay(play);
                // Unlike the init and device-log replies, this is a plain post rather than a
                // sticky one.
                Bus.getDefault().post(bean);
            }
        } catch (Exception e) {
            LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + e.toString());
        }
    }

    @Override
    public void onError(String response) {
        showMsg(response);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().cpOrderId);
        // An empty extraParams string is replaced by a fixed default value instead of being sent
        // empty.
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().extraParams.isEmpty() ? StringFog.decrypt(new byte[]{}, new byte[]{}) : SDKManager.getInstance().getOrderInfo().extraParams);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), String.valueOf(SDKManager.getInstance().getOrderInfo().price));

        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().goodsName);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getOrderInfo().getProduct_id());
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getRoleInfo().role_name);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getRoleInfo().role_id);
        // The level is converted to its decimal text, so a level of 12 is sent as "12".
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), String.valueOf(Integer.valueOf(SDKManager.getInstance().getRoleInfo().role_level)));
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getRoleInfo().server_id);
        params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getRoleInfo().server_name);
        // Risk-control text is read from shared preferences with "" as the default. When present
        // it is wrapped in a one-key JSON object and sent as a string parameter. Otherwise the
        // parameter is left out.
        String riskControlInfo = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
        if (!TextUtils.isEmpty(riskControlInfo)) {
            final com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + riskControlInfo);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), riskControlInfo);
            params.put(StringFog.decrypt(new byte[]{}, new byte[]{}), jsonObject.toJSONString());
        }

        HashMap<String, String> allParams = addChannelCommonParams(params);
        addParams(allParams);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
