/*
 * Holds the SDK's process-wide state in one lazily created singleton: the game Activity, the init
 * and login replies, the Device and Uinfo decoded from them, order and role data, and the
 * listeners the game registers. setInitBean decrypts the init reply's device string with the game
 * key and parses it into a Device. setLoginBean decrypts and parses the user info, then stores the
 * access token and channel ids through SpUtils. handleLoginSuccess drives a login: it closes
 * dialogs, checks the reply, calls setLoginBean, marks the session logged in, starts the
 * online-duration timer and hands token and uid to the login listener. Only getInstance is
 * synchronized; the other accessors read and write plain fields.
 */
package com.xh.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xh.channel.bean.BallConfigBean;
import com.xh.channel.bean.Device;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.channel.bean.InitBean;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.bean.SdkUserInfo;
import com.xh.channel.bean.Uinfo;
import com.xh.channel.constants.SDKConstants;
import com.xh.channel.dialog.LoginDialogTips;
import com.xh.sdk.StringFog;
import com.xh.channel.tools.DialogStack;
import com.xh.channel.tools.ReportOnlineDurationUtil;
import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.listener.ISwitchAccountListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.encrypt.EncryptUtils;

public class SDKManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    public static SDKManager instance = null;
    private Activity gameActivity;
    private InitBean initBean;
    /**
     * Never set directly; setInitBean derives it from initBean.
     */
    private Device device;
    /**
     * Never set directly; setLoginBean derives it from loginBean, and it is null whenever the
     * login data is missing or could not be parsed.
     */
    private Uinfo uinfo;
    private LoginBean loginBean;
    private RealnameInfoBean realnameInfoBean;
    private SdkUserInfo sdkUserInfo;
    private OrderBean orderBean;
    private BallConfigBean ballConfigBean;
    private IInitListener iInitListener;
    private ILoginListener loginListener;
    private ISwitchAccountListener switchAccountListener;
    private ILogoutListener logoutListener;
    public IExitListener iExitListener;
    private IPayListener payListener;
    private ExitGameBean mExitGameBean;
    private boolean isAdult;
    private boolean isLogin = false;
    private LoginDialogTips loginDialogTips;
    private OrderInfo orderInfo;
    private RoleInfo roleInfo;


    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    Handler mainHandler;

    /**
     * Lazily builds a Handler bound to the main looper, which callers can use to post work to the
     * UI thread.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public Activity getGameActivity() {
        return gameActivity;
    }

    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }

    public InitBean getInitBean() {
        return initBean;
    }

    /**
     * A reply without data.common sets device to null. A parse failure is only logged, and device
     * keeps whatever value it held before the call.
     */
    public void setInitBean(InitBean initBean) {
        this.initBean = initBean;
        //初始化 解析Decice
        if (initBean != null && initBean.data != null && initBean.data.common != null) {
            String device = initBean.data.common.device;
            ChannelConfig.getInstance();
            // The device field arrives encrypted; decoding it with the channel's game key gives
            // the JSON holding the login and play flags.
            device = EncryptUtils.decodeString(device, ChannelConfig.getXhGameKey());
            try {
                this.device = JSONObject.parseObject(device, Device.class);
            } catch (Exception e) {
                LogUtil.e(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            }
        } else {
            this.device = null;
        }
    }

    public void OrderInfo(OrderBean orderBean) {

    }

    public void setUserName(String userName) {

    }

    public Device getDevice() {
        return device;
    }

    public BallConfigBean getBallConfigBean() {
        return ballConfigBean;
    }

    public void setBallConfigBean(BallConfigBean ballConfigBean) {
        this.ballConfigBean = ballConfigBean;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    /**
     * Decrypts uinfo, parses it, saves the token, and then updates the channel ids. An exception
     * at any step clears uinfo. If parsing fails, the token is not saved.
     */
    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
        if (loginBean != null && loginBean.data != null) {
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + loginBean.data.getUinfoJson());
            try {
                uinfo = new Uinfo().parseUinfo(loginBean.data.getUinfoJson());
                SpUtils.putValue(SDKConstants.token, loginBean.data.access_token);
                updateChannelIds(uinfo, loginBean);
            } catch (Exception e) {
                e.printStackTrace();
                uinfo = null;
            }
        } else {
            uinfo = null;
        }
    }

    /**
     * Later writes replace earlier ones, so a non-empty mid or p_mid in the login data wins over
     * the same field in uinfo. For example, uinfo.mid "a" with data.mid "b" stores "b", while an
     * empty data.mid leaves "a". loginBean.data is used without a check because setLoginBean only
     * calls this after testing it.
     */
    private void updateChannelIds(Uinfo uinfo, LoginBean loginBean) {
        if (uinfo != null) {
            putIfNotEmpty(SpUtils.channel_pid, uinfo.pid);
            putIfNotEmpty(SpUtils.channel_gid, uinfo.gid);
            putIfNotEmpty(SpUtils.channel_mid, uinfo.mid);
            putIfNotEmpty(SpUtils.channel_pmid, uinfo.p_mid);
        }
        putIfNotEmpty(SpUtils.channel_mid, loginBean.data.mid);
        putIfNotEmpty(SpUtils.channel_pmid, loginBean.data.p_mid);
    }

    /**
     * Skips null and empty values, so a value stored earlier under the key survives.
     */
    private void putIfNotEmpty(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            SpUtils.putValue(key, value);
        }
    }


    public Uinfo getUinfo() {
        return uinfo;
    }

    /**
     * Reads the token that setLoginBean stored under SDKConstants.token, or the given default when
     * nothing has been stored.
     */
    public String getLasetToken() {
        return (String) SpUtils.getValue(SDKConstants.token, "");
    }

    public SdkUserInfo getSdkUserInfo() {
        return sdkUserInfo;
    }

    public IInitListener getiInitListener() {
        return iInitListener;
    }

    public void setiInitListener(IInitListener iInitListener) {
        this.iInitListener = iInitListener;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }


    public ISwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    public void setSwitchAccountListener(ISwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }

    public IExitListener getiExitListener() {
        return iExitListener;
    }

    public void setiExitListener(IExitListener iExitListener) {
        this.iExitListener = iExitListener;
    }

    /**
     * Despite its name, this method also reports failures. A null reply or unusable user info
     * gives onLoginFailed with an empty message, and a non-success code passes the server's msg.
     * No failure path sets the login flag.
     */
    public void handleLoginSuccess(LoginBean loginBean) {
        // Dialogs are closed before any check, so they close whatever the outcome.
        DialogStack.closeAll(SDKManager.getInstance().getGameActivity());
        if (loginBean == null) {
            if (loginListener != null) {
                loginListener.onLoginFailed("");
            }
            return;
        }
        if (loginBean.getCode() != SDKConstants.Codes.success) {
            if (loginListener != null) {
                loginListener.onLoginFailed(loginBean.getMsg());
            }
            return;
        }
        // Must run before the uinfo check, because setLoginBean is what fills uinfo.
        setLoginBean(loginBean);
        if (uinfo == null) {
            if (loginListener != null) {
                loginListener.onLoginFailed("");
            }
            return;
        }
        // The login flag is set only after uinfo parsed successfully.
        SDKManager.getInstance().setLogin(true);
        //登录成功后开始计算在线时长
        ReportOnlineDurationUtil.getInstance().startReportTimer(gameActivity);
        if (loginListener != null) {
            UserInfo userInfo = new UserInfo();
            userInfo.setToken(loginBean.data.access_token);
            // Reads the uid from the Uinfo that setLoginBean just parsed.
            userInfo.setUid(SDKManager.getInstance().getUinfo().uid);
            loginListener.onLoginSuccess(userInfo);

        }
    }

    public void setOrderBean(OrderBean orderBean) {
        this.orderBean = orderBean;
    }

    public OrderBean getOrderBean() {
        return orderBean;
    }


    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public ExitGameBean getmExitGameBean() {
        return mExitGameBean;
    }


    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }


    /**
     * handleLoginSuccess sets this to true; setLogin is public so other callers can change it.
     */
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

}
