/*
 * Requests a registration verification code by reusing the inherited code request with the type
 * set to REG. Any non-null response is tagged GETCODE_REGISTER and posted on the bus for the
 * dialog's onGetCode.
 */
package com.xh.sdk.ui.register;

import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.ui.login.GetCodeViewModel;

/**
 * 注册获取验证码viewModel
 */
public class RegisterGetCodeViewModel extends GetCodeViewModel {

    @Override
    public void onSuccess(BaseBean response) {
        // The parent's onSuccess is not called here, and a null response posts nothing.
        if(response == null) return;
        response.setBusAction(BusAction.GETCODE_REGISTER);
        Bus.getDefault().post(response);
    }

    @Override
    public void initDatas() {
        // The type is set before super.initDatas so it is in place when the inherited request is
        // built.
        setCodeType(CodeType.REG);
        super.initDatas();
    }
}
