/*
 * Fetches the real-name configuration for a given type using the stored token. A non-null result
 * is posted on the bus tagged GET_REALNAME_CONFIG, then stored in SDKManager on the main handler
 * and used to pick the next dialog.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.RealnameConfigBean;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;

import java.util.HashMap;

public class GetRealnameConfigViewModel extends BaseViewModel<RealnameConfigBean> {
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onSuccess(final RealnameConfigBean realnameConfigBean) {
        if (realnameConfigBean == null) {
            return;
        }

        realnameConfigBean.setBusAction(BusAction.GET_REALNAME_CONFIG);
        // Posted whatever the code, so bus receivers see failures too; only handleConfig filters
        // on success.
        Bus.getDefault().post(realnameConfigBean);
        // handleConfig opens dialogs, so it is queued on the main handler rather than run on the
        // callback's thread.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                handleConfig(realnameConfigBean);
            }
        });
    }

    /**
     * Acts only on a success code with data present. need_auth takes priority: if true, the
     * real-name dialog is shown. Otherwise enter_game true continues the login dialog flow, and
     * both false shows the duration tips with data.msg.
     */
    private static void handleConfig(RealnameConfigBean realnameConfigBean) {
        if (realnameConfigBean == null) return;
        if (realnameConfigBean.code != SDKConstants.Codes.success) return;
        if (realnameConfigBean.data == null) return;
        SDKManager.getInstance().setRealnameConfigBean(realnameConfigBean);
        if (realnameConfigBean.data.need_auth) {
            DialogManager.getInstance().showRealnameDialog();
        } else {
            if (realnameConfigBean.data.enter_game) {
                SDKManager.getInstance().handleLoginDialog();
            } else {
                DialogManager.getInstance().showDurationTips(realnameConfigBean.data.msg);
            }
        }
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put(ACCESS_TOKEN, (String) SpUtils.getValue(SDKConstants.token,""));
        // type is put as is, so it may be null if setType was never called.
        params.put(TYPE, type);
        addParams(addCommonParams(params));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
