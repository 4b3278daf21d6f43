/*
 * Fetches the top message with a signed pid, gid and timestamp request. It shows the message as a
 * marquee when the response is successful, has data and state equals 1; tapping the marquee opens
 * the returned URL. Display work is posted to the main handler, and errors are ignored.
 */
package com.xh.sdk.ui.model;

import android.view.View;

import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.BaseViewModel;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.TopMsg;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.tools.Utils;
import com.xh.sdk.widget.MarqueeTextManager;

import java.util.HashMap;

public class GetTopMsgViewModel extends BaseViewModel<TopMsg> {

    @Override
    public void onSuccess(final TopMsg response) {
        if (response == null) {
            return;
        }
        // showTopMsg creates and shows views, so it runs through the main handler.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showTopMsg(response);
            }
        });
    }

    private void showTopMsg(final TopMsg response) {
        if (response.code == SDKConstants.Codes.success) {
            if (response.data != null) {
                // Only state 1 shows the marquee; any other value, or a failed code or null data,
                // does nothing.
                if (response.data.state == 1) {
                    MarqueeTextManager.getInstance().showView(getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is read from the response when the marquee is tapped.
                            Utils.loadUrl(response.data.url);
                        }
                    }, response.data.content);
                }
            }
        }
    }

    @Override
    public void onError(String response) {

    }

    @Override
    public void initDatas() {
        HashMap<String, String> param = new HashMap<>();
        param.put(PID, XHSDKConfig.getXhPid());
        param.put(GID, XHSDKConfig.getXhGid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        // The sign covers only the three parameters above, so it is added last.
        param.put(SIGN, encodeMd5Parameter(param, XHSDKConfig.getXhGameKey()));
        addParams(param);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
