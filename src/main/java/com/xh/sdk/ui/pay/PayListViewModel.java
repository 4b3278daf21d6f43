/*
 * Fetches the available pay methods and posts the result as a sticky Bus event, where
 * PayListDialog.onGetPayList receives it; request errors are turned into a PayListBean as well, so
 * receivers only handle one event type.
 */
package com.xh.sdk.ui.pay;

import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.PayListBean;

import java.util.HashMap;

public class PayListViewModel extends BaseViewModel<PayListBean> {
    @Override
    public void onSuccess(PayListBean response) {
        if (response == null){
            return;
        }
        Bus.getDefault().postSticky(response);
    }

    @Override
    public void onError(String response) {
        // The error bean carries errorCode and the error text as msg, so the receiver's
        // success-code check sees it as a failure.
        PayListBean payListBean = new PayListBean();
        payListBean.code = errorCode;
        payListBean.msg = response;
        Bus.getDefault().postSticky(payListBean);
    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        addParams(addCommonParams(param));
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }

}
