/*
 * Requests a quick-login verification code. It sets the code type before the parent builds the
 * request, then tags each non-null response with GETCODE_PHONE_LOGIN and posts it on the bus for
 * PhoneLoginDialog.
 */
package com.xh.sdk.ui.login;

import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;
import com.xh.sdk.constants.BusAction;

/**
 * 快速登录获取验证码
 */
public class PhoneLoginGetCodeViewModel extends GetCodeViewModel {

    @Override
    public void onSuccess(BaseBean response) {
        if (response == null) {
            return;
        }
        response.setBusAction(BusAction.GETCODE_PHONE_LOGIN);
        Bus.getDefault().post(response);
    }

    @Override
    public void initDatas() {
        setCodeType(CodeType.QUICK_LOGIN);
        super.initDatas();
    }
}
