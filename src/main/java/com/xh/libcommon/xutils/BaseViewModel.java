/*
 * Builds xUtils HTTP requests, sends them by POST or GET, and turns the JSON reply into the
 * callback's generic type. A subclass sets the URL and body parameters through the chainable
 * setters, then calls post or get. Each of these runs the subclass's initDatas hook, shows the
 * optional loading dialog, and sends the shared RequestParams. Replies that are empty, not JSON,
 * lack the checked key or fail fastjson conversion reach the callback's onError with one of three
 * stored messages; otherwise onSuccess receives the converted object. Static helpers add common
 * identity fields and an MD5 signature over the sorted parameters, and all UI work goes through
 * one lazily created main-thread Handler.
 */
package com.xh.libcommon.xutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.xh.sdk.StringFog;
import com.alibaba.fastjson.JSON;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.sdk.dialog.LoadingDialog;
import com.xh.libcommon.xutils.common.Callback;
import com.xh.libcommon.xutils.http.RequestParams;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the reply type handed to callbacks; subclasses must supply initDatas, which post and get
 * call before every request, and loadDatas.
 */
public abstract class BaseViewModel<T> implements CallBack<T> {
    /**
     * These key names are resolved once, at class initialization, through StringFog.decrypt; the
     * common-parameter helpers use PID, GID, P_MID, MID, TM, OS, IDFA and SIGN as map keys and
     * android_2 as the OS value.
     */
    public static final String CODE =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String UINFO =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String android_2 =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String SIGN =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PID =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String GID =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String P_MID =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MID =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String OS =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String IDFA =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String MOBILE =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TM =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACCESS_TOKEN =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String REAL_NAME =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String UNAME =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String PASSWORD =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ID_NUMBER =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String TYPE =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ROLE_INFO =  StringFog.decrypt(new byte[]{}, new byte[]{});
    public static final String ACTION =  StringFog.decrypt(new byte[]{}, new byte[]{});

    /**
     * Static, so every instance prefixes the same host in setUrlNotHost.
     */
    private static String baseHost=StringFog.decrypt(new byte[]{}, new byte[]{});
    private String url;
    /**
     * One RequestParams per instance collects the URI and body parameters; nothing here clears it,
     * so parameters stay on it across later requests made through the same instance.
     */
    private RequestParams baseParams;
    private Handler mainHandler;
    private Context context;
    private LoadingDialog loadingDialog;


    /**
     * Set to 200 in the constructor and final; errorCode starts at -100 and stays public and
     * mutable.
     */
    public final int successCode;
    public int errorCode=-100;
    /**
     * errorMsg is used for transport failures and for JSON exceptions in get,
     * errorMsgDataParsingException for a missing key, a JSON failure in post or a null conversion,
     * and errorMsgDataEmpty for an empty body.
     */
    private String errorMsg;
    private String errorMsgDataParsingException;
    private String errorMsgDataEmpty;

    /**
     * Every construction reloads XHSDKConfig and initializes xUtils with the application, so
     * AppGlobals must already hold the Application before any subclass is created.
     */
    protected BaseViewModel() {
        successCode = 200;
        errorMsg =StringFog.decrypt(new byte[]{}, new byte[]{});
        errorMsgDataParsingException=StringFog.decrypt(new byte[]{}, new byte[]{});
        errorMsgDataEmpty =StringFog.decrypt(new byte[]{}, new byte[]{});
        baseParams=new RequestParams();
        XHSDKConfig.getInstance().loadConfig();
        //初始化xUtils框架
        x.Ext.init(AppGlobals.getApplication());
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Optional; while it is null, showLoading and closeLoading post runnables that return at once.
     */
    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    /**
     * Concatenates without a separator, e.g. "/login" becomes baseHost + "/login"; this setter and
     * setUrl both write the URI into baseParams at once, so the later call wins.
     */
    public BaseViewModel setUrlNotHost(String url){
        this.url = baseHost +url;
        baseParams.setUri(this.url);
        return this;
    }

    public BaseViewModel setUrl(String url){
        this.url = url;
        baseParams.setUri(this.url);
        return this;
    }

    /**
     * Copies every entry as a body parameter; a null map throws NullPointerException from
     * entrySet.
     */
    public BaseViewModel addParams(HashMap<String, String> param){
        for(Map.Entry<String, String> entry : param.entrySet()){
            baseParams.addBodyParameter(entry.getKey(),entry.getValue());
        }
        return this;
    }

    public BaseViewModel addParam(String key,String value){
        baseParams.addBodyParameter(key,value);
        return this;
    }

    /**
     * Created on first use and bound to the main Looper, so posted runnables run on the UI thread
     * whatever thread calls.
     */
    public Handler getMainHandler() {
        if(mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            return mainHandler;
        }
        return mainHandler;
    }

    /**
     * Exceptions from initDatas are only logged, so the request is still sent with whatever
     * parameters exist; the POST is asynchronous and this returns before any callback runs.
     */
    public BaseViewModel post(final CallBack<T> callBack) {
        try {
            initDatas();
        }catch (Exception e){
            LogUtil.e(this.getClass().getName()+StringFog.decrypt(new byte[]{}, new byte[]{})+e.toString());
        }
        //显示加载提示
        showLoading();
        //开始发起请求
        x.http().post(baseParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{})+baseParams.toString());
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{})+url+StringFog.decrypt(new byte[]{}, new byte[]{})+result);

                //网络请求加载关闭
                closeLoading();

                // callBack must be non-null: this branch and onError call it before or without any
                // null check.
                if (TextUtils.isEmpty(result)){
                    callBack.onError(errorMsgDataEmpty);
                    return;
                }
                if(callBack == null) return;
                try {
                    // The body must be a JSON object containing the checked key, and getInt then
                    // requires its value to be an integer, otherwise JSONException leads to
                    // errorMsgDataParsingException; no branch depends on the value read.
                    JSONObject jsonObject = new JSONObject(result);
                    boolean hasCode = jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    if (!hasCode){
                        callBack.onError(errorMsgDataParsingException);
                        return;
                    }

                    jsonObject.getInt(StringFog.decrypt(new byte[]{}, new byte[]{}));

                    //获取回调对应的第一个泛型
                    ParameterizedType type = findParameterizedType(callBack.getClass());
                    Type argument = type.getActualTypeArguments()[0];
                    T response = (T) BaseViewModel.this.convert(result, argument);
                    if(response == null){
                        callBack.onError(errorMsgDataParsingException);
                        return;
                    }
                    callBack.onSuccess(response);

                } catch (JSONException e) {
                    callBack.onError(errorMsgDataParsingException);
                    e.printStackTrace();
                }
            }

            // onFinished also calls closeLoading; a second call does no harm because the dismiss
            // is guarded by isShowing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //网络请求加载关闭
                closeLoading();
                ex.printStackTrace();
                callBack.onError(errorMsg);
            }

            // Cancellation is only logged; the callback receives neither onSuccess nor onError.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                //网络请求加载关闭
                closeLoading();
                LogUtil.e(cex.toString());
            }

            @Override
            public void onFinished() {
                //网络请求加载关闭
                closeLoading();
            }
        });
        return this;
    }

    /**
     * Posted to the main thread because dialogs must be touched there, and the transport callbacks
     * are not assumed to run on it.
     */
    private void closeLoading()  {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) return;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * A dialog that is already showing is dismissed before show, so overlapping requests keep one
     * dialog, though the first request to finish closes it for all of them.
     */
    private void showLoading()  {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) return;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog.show();
            }
        });
    }

    public abstract void initDatas();
    public abstract void loadDatas();

    /**
     * Walks up the superclass chain until a parameterized generic superclass appears: for C
     * extends A and A extends B<String>, C gives plain A, the loop moves to A, and returns
     * B<String>. It returns null once Object is reached; implemented interfaces are never
     * examined.
     */
    public static ParameterizedType findParameterizedType(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        while (!(type instanceof ParameterizedType) && clazz.getSuperclass() != null) {
            clazz = clazz.getSuperclass();
            type = clazz.getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            return (ParameterizedType) type;
        }
        return null;
    }

    /**
     * Unlike post, this casts the callback's direct generic superclass, so that superclass must
     * itself be parameterized or a ClassCastException follows; a JSONException yields errorMsg,
     * onError notifies the callback before closing the dialog, and onFinished does nothing.
     */
    public BaseViewModel get(final CallBack<T> callBack) {
        try {
            initDatas();
        }catch (Exception e){
            LogUtil.e(this.getClass().getName()+StringFog.decrypt(new byte[]{}, new byte[]{})+e.toString());
        }
        //显示加载提示
        showLoading();
        x.http().get(baseParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{})+baseParams.toString());
                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{})+url+StringFog.decrypt(new byte[]{}, new byte[]{})+result);

                //网络请求加载关闭
                closeLoading();

                if (TextUtils.isEmpty(result)){
                    callBack.onError(errorMsgDataEmpty);
                    return;
                }
                if(callBack == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    boolean hasCode = jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}));
                    if (!hasCode){
                        callBack.onError(errorMsgDataParsingException);
                        return;
                    }

                    jsonObject.getInt(StringFog.decrypt(new byte[]{}, new byte[]{}));

                    //获取回调对应的第一个泛型
                    ParameterizedType type = (ParameterizedType) callBack.getClass().getGenericSuperclass();
                    Type argument = type.getActualTypeArguments()[0];
                    T response = (T) BaseViewModel.this.convert(result, argument);
                    if(response == null){
                        callBack.onError(errorMsgDataParsingException);
                        return;
                    }
                    callBack.onSuccess(response);
                } catch (JSONException e) {
                    callBack.onError(errorMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(ex.toString());
                //网络请求加载关闭
                callBack.onError(errorMsg);
                closeLoading();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtil.e(cex.toString());
                //网络请求加载关闭
                closeLoading();
            }

            @Override
            public void onFinished() {
            }
        });
        return this;
    }

    //把返回的Json数据转换为实体对象
    public Object convert(String s, Type typeArgument){
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(s);
        if(jsonObject != null){
            return JSON.parseObject(jsonObject.toString(),typeArgument);
        }
        return null;
    }

    /**
     * 添加公共参数
     */
    public static HashMap<String, String> addCommonParams(HashMap<String, String> params){
        // Both stored values default to "" when absent; for P_MID and MID the choice between
        // config value and stored value depends only on whether spMid is empty.
        String spPMid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}),"");
        String spMid  = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}),"");

        params.put(PID, XHSDKConfig.getInstance().getXhPid());
        params.put(GID, XHSDKConfig.getInstance().getXhGid());
        params.put(P_MID,  TextUtils.isEmpty(spMid)? XHSDKConfig.getInstance().getXhPMid():spPMid);
        params.put(MID,     TextUtils.isEmpty(spMid)? XHSDKConfig.getInstance().getXhMid():spMid);
        // Unix time in whole seconds, e.g. 12345678 ms gives "12345".
        params.put(TM,      String.valueOf(System.currentTimeMillis() / 1000));
        params.put(OS,      android_2);
        params.put(IDFA,    XhImp.getInstance().getOAID());
        // SIGN is put last so the signature covers every entry already in the map, including the
        // caller's own; the same map is mutated and returned.
        params.put(SIGN,    BaseViewModel.encodeMd5Parameter(params, XHSDKConfig.getInstance().getXhGameKey()));
        return params;
    }

    /**
     * Same steps as addCommonParams, with every value taken from ChannelConfig instead of
     * XHSDKConfig.
     */
    public static HashMap<String, String> addChannelCommonParams(HashMap<String, String> params){
        String spPMid = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}),"");
        String spMid  = (String) SpUtils.getValue(StringFog.decrypt(new byte[]{}, new byte[]{}),"");

        params.put(PID, ChannelConfig.getInstance().getXhPid());
        params.put(GID, ChannelConfig.getInstance().getXhGid());
        params.put(P_MID,  TextUtils.isEmpty(spMid)? ChannelConfig.getInstance().getXhPMid():spPMid);
        params.put(MID,     TextUtils.isEmpty(spMid)? ChannelConfig.getInstance().getXhMid():spMid);
        params.put(TM,      String.valueOf(System.currentTimeMillis() / 1000));
        params.put(OS,      android_2);
        params.put(IDFA,    XhImp.getInstance().getOAID());
        params.put(SIGN,BaseViewModel.encodeMd5Parameter(params, ChannelConfig.getInstance().getXhGameKey()));
        return params;
    }

    /**
     * Keys are sorted in natural String order; one key named by the decrypted literal and any null
     * or empty value are skipped. For {b="2", a="1", c=""} the text is a, separator, 1,
     * terminator, b, separator, 2, terminator, then gameKey, and the MD5 of that text is returned.
     * The loop bound map.size equals list.size, since list is copied from the key set.
     */
    public static String encodeMd5Parameter(HashMap<String, String> map, String gameKey) {
        //!!! 第一步 1.先把Map的key值排序(正序)
        Set<String> set = map.keySet();
        List<String> list = new ArrayList<>(set);
        Collections.sort(list);
        //!!! 第二步 2.按照map的size，从头拼接字符串到buider
        StringBuilder buider = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {

            String key = list.get(i);
            if (key.equals(StringFog.decrypt(new byte[]{}, new byte[]{})))
                continue;

            Object val = map.get(list.get(i));
            if ( val== null || TextUtils.isEmpty(String.valueOf(val)))
                continue;
            buider.append(key).append(StringFog.decrypt(new byte[]{}, new byte[]{})).append(val).append(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
        LogUtil.i(StringFog.decrypt(new byte[]{}, new byte[]{})+buider.toString());
        //第三步 3.最后追加 gameKey
        buider.append(gameKey);
        String sign = BaseViewModel.encryptionMd5(buider.toString());
        LogUtil.i(StringFog.decrypt(new byte[]{}, new byte[]{})+sign);
        return sign;
    }

    /**
     * Hashes the string's bytes in the platform default charset; each signed byte is shifted to
     * 0..255 (e.g. -1 becomes 255, written "ff"), and an extra prefix string is appended before
     * values under 16 so short hex digits are padded. Returns "" if the algorithm is unavailable.
     */
    public static String encryptionMd5(String plainText) {
        String re_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance(StringFog.decrypt(new byte[]{}, new byte[]{}));
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append(StringFog.decrypt(new byte[]{}, new byte[]{}));
                }
                buf.append(Integer.toHexString(i));
            }

            re_md5 = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
    * @param msg 显示Toast消息
    */
    public void showMsg(final String msg){
        try {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppGlobals.getApplication(),msg,Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception exception){
            LogUtil.e(exception.toString());
        }
    }

}
