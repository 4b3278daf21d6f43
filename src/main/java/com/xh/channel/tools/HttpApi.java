/*
 * Sends three signed form POSTs to the SDK server (channel login, enter-game check and order
 * check) and turns each JSON reply into a bean handed to a CallBack. Each request fills a HashMap
 * with parameters, the configured ids and a timestamp in seconds, signs the map with
 * HttpsParam.encodeMd5Parameter, then copies every entry into xutils RequestParams as body
 * parameters. Replies arrive in an xutils callback. Parsed results and parse failures are reposted
 * to SDKManager's main handler, so those CallBack calls run there. Login also saves returned ids
 * through SpUtils, and HttpsParam.packHttpParams reads them later.
 */
package com.xh.channel.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xh.channel.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.CheckEnterGameBean;
import com.xh.channel.bean.CheckOrderBean;
import com.xh.channel.bean.LoginBean;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.xutils.common.Callback;
import com.xh.libcommon.xutils.http.RequestParams;
import com.xh.libcommon.xutils.x;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpApi {

    /**
     * Value sent as the OS parameter.
     */
    public static final String android_2 = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * Parameter names used as map keys; all of them are sorted into the signature input, so
     * changing one changes every signature.
     */
    public static final String SIGN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String GID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String P_MID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MID = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String OS = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String IDFA = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MOBILE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String CODE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String UINFO = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String UNAME = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PASSWORD = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACCESS_TOKEN = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TYPE = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String REAL_NAME = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ID_NUMBER = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ROLE_INFO = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACTION = StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TM = StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * 第三方渠道账号登录的统一接口
     *
     * @param channelParam 第三方拿到的登录用户的信息
     */
    public static void channelLogin(final CallBack callBack, HashMap<String, String> channelParam) {
        // Channel fields go in first, so any SDK parameter put below overwrites a channel field
        // with the same name.
        final HashMap<String, String> param = new HashMap<>();
        iteratorMap(channelParam, param);/*先取出第三方的字段，拼接map*/
        param.put(PID, ChannelConfig.getInstance().getXhPid());
        param.put(GID, ChannelConfig.getInstance().getXhGid());
        param.put(P_MID, ChannelConfig.getInstance().getXhPMid());
        param.put(MID, ChannelConfig.getInstance().getXhMid());
        param.put(OS, android_2);
        param.put(IDFA, DeviceUtil.getDeviceID());
        // Whole seconds, e.g. 12345678 ms is sent as "12345".
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before SIGN itself is in the map, so it never covers itself;
        // it must stay the last put, or a later parameter would be sent unsigned.
        param.put(SIGN, HttpsParam.encodeMd5Parameter(param, ChannelConfig.getInstance().getXhGameKey()));
        RequestParams requestParams = new RequestParams();
        // HashMap order does not matter here because encodeMd5Parameter sorts the keys itself.
        for (Map.Entry<String, String> entry : param.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        requestParams.setUri(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Asynchronous: channelLogin returns at once and the result comes only through callBack.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String loginDatas) {
                try {
                    LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + loginDatas);
                    Gson gson = new Gson();
                    final LoginBean result = gson.fromJson(loginDatas, LoginBean.class);
                    // A reply without data, or an empty reply that Gson parses to null, throws
                    // here and falls to the catch, which reports an empty error.
                    if (!TextUtils.isEmpty(result.data.p_mid)) {
                        // Only non-empty ids are stored, so a reply that omits one keeps the value
                        // saved earlier.
                        SpUtils.putValue(StringFog.decrypt(new byte[]{}, new byte[]{}), result.data.p_mid);
                    }
                    if (!TextUtils.isEmpty(result.data.mid)) {
                        SpUtils.putValue(StringFog.decrypt(new byte[]{}, new byte[]{}), result.data.mid);
                    }
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // SDK state is updated before the caller's onSuccess, and both run on
                            // the main handler.
                            SDKManager.getInstance().handleLoginSuccess(result);
                            if (callBack != null) {
                                callBack.onSuccess(result);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including malformed JSON, reaches the caller as onError with
                    // an empty message.
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onError("");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable ex, boolean isOnCallback) {
                // Network and server failures pass ex.toString() to the caller, also on the main
                // handler.
                LogUtil.e(ex.toString());
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onError(ex.toString());
                        }
                    }
                });
            }

            // A cancelled request reaches neither onSuccess nor onError of the CallBack.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 遍历map元素
     *
     * @param channelParam 第三方传入的参数
     * @param param        整理我方需要的参数
     */
    public static void iteratorMap(HashMap<String, String> channelParam, HashMap<String, String> param) {
        // Either map null makes this a no-op; otherwise every entry is copied and overwrites any
        // same key already in param.
        if (channelParam == null || param == null) {
            return;
        }
        Set<Map.Entry<String, String>> entrySet = channelParam.entrySet();
        Iterator<Map.Entry<String, String>> its = entrySet.iterator();
        while (its.hasNext()) {
            Map.Entry<String, String> en = its.next();
            String key = en.getKey();
            String value = en.getValue();
            // Each copied key is printed to standard output.
            System.out.println(key + StringFog.decrypt(new byte[]{}, new byte[]{}));
            param.put(key, value);
        }
    }

    /**
     * 检查进入游戏的相关信息
     */
    public static void checkEnterGame(final CallBack callBack) {
        // Only GID, PID and the timestamp are sent and signed here.
        HashMap<String, String> param = new HashMap<>();
        param.put(GID, ChannelConfig.getInstance().getXhGid());
        param.put(PID, ChannelConfig.getInstance().getXhPid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        param.put(SIGN, HttpsParam.encodeMd5Parameter(param, ChannelConfig.getInstance().getXhGameKey()));
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        requestParams.setUri(StringFog.decrypt(new byte[]{}, new byte[]{}));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // With no callback the reply is dropped without being parsed.
                if (callBack == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Malformed JSON throws and is reported as onError with an empty message.
                    final CheckEnterGameBean checkEnterGameBean = gson.fromJson(result, CheckEnterGameBean.class);
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(checkEnterGameBean);
                        }
                    });
                } catch (Exception e) {
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError("");
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable ex, boolean isOnCallback) {
                // This error path calls the CallBack directly on the xutils callback thread, not
                // through the main handler, and passes an empty message.
                LogUtil.e(ex.toString());
                if (callBack != null) {
                    callBack.onError("");
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 检查订单
     */
    public static void checkOrder(final CallBack callBack, String my_order_no) {
        // An empty or null order number returns before any request is made and never calls the
        // CallBack.
        if (TextUtils.isEmpty(my_order_no)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        // Token from SDKManager's latest login, sent and signed along with the order number.
        param.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        param.put(StringFog.decrypt(new byte[]{}, new byte[]{}), my_order_no);
        param.put(PID, ChannelConfig.getInstance().getXhPid());
        param.put(GID, ChannelConfig.getInstance().getXhGid());
        param.put(TM, String.valueOf(System.currentTimeMillis() / 1000));
        // The signing key here comes from XHSDKConfig, while the other requests use ChannelConfig.
        param.put(SIGN, HttpsParam.encodeMd5Parameter(param, XHSDKConfig.getInstance().getXhGameKey()));

        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        requestParams.setUri(StringFog.decrypt(new byte[]{}, new byte[]{}));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callBack == null) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    // Parse failures go to onError with an empty message on the main handler.
                    final CheckOrderBean checkOrderBean = gson.fromJson(result, CheckOrderBean.class);
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(checkOrderBean);
                        }
                    });
                } catch (Exception e) {
                    SDKManager.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError("");
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged; the CallBack is not notified.
                LogUtil.e(ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
