// Stand-in for WeChat's open SDK: answers as a device on which WeChat is not installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // WeChat is not installed: nothing to register with
                return false;
            }

            @Override
            public boolean sendReq(SendAuth.Req req) {
                // WeChat is not installed: the request cannot be handed on
                return false;
            }
        };
    }
}
