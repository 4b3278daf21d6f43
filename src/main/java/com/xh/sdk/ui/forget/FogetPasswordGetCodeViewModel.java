/*
 * Requests a find-password verification code. initDatas sets the FINDPWD code type before the
 * parent class builds the request, and onSuccess tags the reply with GETCODE_FIND_PWD and posts it
 * on the bus for the dialog to receive.
 */
package com.xh.sdk.ui.forget;

import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CodeType;
import com.xh.sdk.constants.BusAction;
import com.xh.sdk.ui.login.GetCodeViewModel;

public class FogetPasswordGetCodeViewModel extends GetCodeViewModel {

    @Override
    public void onSuccess(BaseBean response) {
        // A null reply is dropped without posting, so no receiver is notified.
        if (response == null){
            return;
        }
        response.setBusAction(BusAction.GETCODE_FIND_PWD);
        Bus.getDefault().post(response);
    }

    @Override
    public void initDatas() {
        // This must come before super.initDatas so the parent reads FINDPWD when it assembles its
        // parameters.
        setCodeType(CodeType.FINDPWD);
        super.initDatas();
    }
}
