/*
 * Holds the SDK's process-wide session state in one lazily created instance: init config and the
 * decoded device, the login result with its decoded user info, real-name flags, the listeners the
 * game supplies, and the current game Activity held weakly. A login result enters through
 * handleLoginSuccess, which stores the bean, requests real-name config, builds the floating ball
 * and posts a show event, then records tracking. handleLoginDialog later passes the user to the
 * game's login listener, restarts online tracking, starts the failed-order checker and schedules
 * any popup. Payment results enter through handlePayCallBack, which calls the pay listener and
 * queues unconfirmed orders on the checker. Passing null to setGameActivity tears down dialogs,
 * the ball and order checking.
 */
package com.xh.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.analytics.Events;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.listener.ISwitchAccountListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.UserDatabaseHelper;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.channel.bean.Device;
import com.xh.sdk.bean.DurationBean;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.bean.InitBean;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.RealnameConfigBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.bean.SdkUserInfo;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.LoginDialogTips;
import com.xh.sdk.dialog.PopupDialog;
import com.xh.sdk.init.DeviceLogViewModel;
import com.xh.sdk.online.OnlineTracker;
import com.xh.sdk.tools.DialogController;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.ui.ball.BallData;
import com.xh.sdk.ui.ball.BallViewManager;
import com.xh.sdk.ui.ball.XHYBallEv;
import com.xh.sdk.ui.login.GetRealnameConfigViewModel;
import com.xh.sdk.ui.model.GetTopMsgViewModel;
import com.xh.sdk.ui.pay.OrderStatusChecker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SDKManager {
    /**
     * Static, unlike the rest of the state, and setInitBean writes it through the class name while
     * also deriving device from it, so assigning this field directly leaves device out of step.
     */
    public static InitBean initBean;

    public BallBean ballConfigBean;

    public LoginBean loginBean;

    /**
     * Derived from loginBean in setLoginBean; it is null whenever the login bean or its data is
     * null.
     */
    private Uinfo uinfo;

    public SdkUserInfo sdkUserInfo;

    //提供给外部的回调
    public IInitListener iInitListener;
    public ILoginListener loginListener;
    public ISwitchAccountListener switchAccountListener;
    public ILogoutListener logoutListener;
    public IExitListener iExitListener;
    public OrderInfo orderInfo;
    public RoleInfo roleInfo;
    private RealnameInfoBean realnameInfoBean;
    private RealnameConfigBean realnameConfigBean;
    private IPayListener payListener;



    /**
     * Dropped together with the Activity reference when setGameActivity(null) runs.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public boolean isAdult;

    public boolean isRealname;

    /**
     * Set true only in handleLoginSuccess after every check passes; each failure branch there sets
     * it false.
     */
    private boolean isLogin = false;

    private DurationBean durationBean;

    private IdAuthPping idAuthPping;

    //避免内存泄露 这里使用的是弱引用
    private WeakReference<Activity> gameActivityRef = new WeakReference<>(null);

    private UserDatabaseHelper userDatabaseHelper;
    /**
     * Parsed from the encoded device field of the init bean; null when the init bean has no common
     * section.
     */
    private Device device;

    /**
     * Kept across popups and reused while its host Activity is still the current game Activity;
     * otherwise handleLoginDialog builds a new one.
     */
    private PopupDialog popupDialog;

    /**
     * Stays null until handleLoginDialog runs with a game Activity set, so addFailedOrder drops
     * every order before that point.
     */
    private OrderStatusChecker orderStatusChecker;

    /**
     * Public and lazily filled by getMainHandler, so reading the field directly before the first
     * getMainHandler call gives null.
     */
    public Handler mainHandler;
    public LoginDialogTips loginDialogTips;

    public ExitGameBean getmExitGameBean() {
        return mExitGameBean;
    }

    public void setmExitGameBean(ExitGameBean mExitGameBean) {
        this.mExitGameBean = mExitGameBean;
    }

    public ExitGameBean mExitGameBean;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public volatile static SDKManager instance;

    /**
     * Creates the single instance under the class lock on first call; the methods below also reach
     * shared state through this rather than through this, so all of them see the same session.
     */
    public static synchronized SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }

        return instance;
    }

    /**
     * Package-private, so code outside this package gets the instance only through getInstance.
     */
    SDKManager() {

    }

    /**
     * Builds the Handler on the main Looper on first use, so the delayed popup and device-log
     * Runnables run on the UI thread whichever thread posted them.
     */
    public Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    public Activity getGameActivity() {
        return gameActivityRef.get();
    }

    /**
     * Null means the game is releasing its Activity: dialogs, the ball and order checking are torn
     * down. A different non-null Activity only destroys the ball, which getBallViewManager then
     * rebuilds for the new one; passing the same Activity again changes nothing. Order checking is
     * not resumed here, only by handleLoginDialog.
     */
    public void setGameActivity(Activity gameActivity) {
        Activity currentActivity = gameActivityRef.get();

        // a.如果是清空操作
        if (gameActivity == null) {
            // 先关掉目前的弹窗
            if (currentActivity != null) {
                // Dialogs are closed before the reference is cleared because afterwards the old
                // Activity can no longer be reached.
                DialogController.getInstance().closeAll(currentActivity);
            }
            clearBallViewManager();
            gameActivityRef.clear();
            filePathCallback = null;

            // 暂停订单检查器
            if (orderStatusChecker != null) {
                // Stays stopped until handleLoginDialog calls startCheckingFailedOrders again.
                orderStatusChecker.stopCheckingFailedOrders();
            }

            return;
        }

        // b.如果切换了 activity，先解绑悬浮球
        if (currentActivity != null && currentActivity != gameActivity) {
            // The ball manager was built against the old Activity, so it is destroyed; dialogs on
            // the old Activity are not closed on this path.
            clearBallViewManager();
        }

        gameActivityRef = new WeakReference<>(gameActivity);
    }
    public InitBean getInitBean() {
        return initBean;
    }

    /**
     * Stores the bean, then decodes the device field with the game key and parses the JSON into a
     * Device; a missing data or common section resets device to null so it never belongs to an
     * earlier init bean.
     */
    public void setInitBean(InitBean initBean) {
        SDKManager.initBean = initBean;

        if (initBean == null || initBean.data == null || initBean.data.common == null) {
            this.device = null;
            return;
        }

        String decodeString = EncryptUtils.decodeString(initBean.data.common.device, XHSDKConfig.getXhGameKey());
        this.device = JSONObject.parseObject(decodeString, Device.class);
    }

    public Device getDevice() {
        return device;
    }


    public BallBean getBallConfigBean() {
        return ballConfigBean;
    }

    public void setBallConfigBean(BallBean ballConfigBean) {
        this.ballConfigBean = ballConfigBean;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    /**
     * Besides storing the bean, decodes the user info, keeps a parsed copy in memory and persists
     * both the access token and the decoded JSON. A null bean or null data clears only the
     * in-memory user info; the persisted token and JSON stay for getLasetUinfo and getLasetToken.
     */
    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;

        if (loginBean == null || loginBean.data == null) {
            uinfo = null;
            return;
        }

        String uinfoJson = getUinfoJson(loginBean.data.uinfo);
        SpUtils.putValue(SDKConstants.token, loginBean.data.access_token);
        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + uinfoJson);
        uinfo = new Uinfo().parseUinfo(uinfoJson);

        //缓存到本地
        SpUtils.putValue(SDKConstants.uinfo, uinfoJson);
    }

    /**
     * Uses the same game key as the device decoding in setInitBean.
     */
    public String getUinfoJson(String uinfo) {
        return EncryptUtils.decodeString(uinfo, XHSDKConfig.getXhGameKey());
    }

    public Uinfo getUinfo() {
        return uinfo;
    }

    /**
     * Reads the JSON persisted by setLoginBean, so it still answers after the in-memory login bean
     * has been cleared; an empty string is parsed when nothing was cached.
     */
    public Uinfo getLasetUinfo() {
        String uinfoCache = (String) SpUtils.getValue(SDKConstants.uinfo, "");
        return new Uinfo().parseUinfo(uinfoCache);
    }

    /**
     * Returns the token persisted by setLoginBean, or an empty string if none was stored.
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

    public IPayListener getPayListener() {
        return payListener;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }


    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public IExitListener getiExitListener() {
        return iExitListener;
    }

    public void setiExitListener(IExitListener iExitListener) {
        this.iExitListener = iExitListener;
    }

    /**
     * Three failure cases each mark the user logged out and call onLoginFailed: a null bean with
     * an empty message, a non-success code with the server message, and null data with a fixed
     * message. On success the steps run in order: close dialogs, set the flag, store the bean,
     * request real-name config, build the ball, post the show event, then track.
     */
    public void handleLoginSuccess(LoginBean loginBean) {
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
        if (loginBean == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            setLogin(false);
            if (SDKManager.getInstance().getLoginListener() != null) {
                SDKManager.getInstance().getLoginListener().onLoginFailed("");
            }

            return;
        }

        if(loginBean.getCode()!= SDKConstants.Codes.success){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + loginBean.getCode());
            setLogin(false);
            if (SDKManager.getInstance().getLoginListener() != null) {
                SDKManager.getInstance().getLoginListener().onLoginFailed(loginBean.getMsg());
            }

            return;
        }

        if (loginBean.data == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            setLogin(false);
            if (SDKManager.getInstance().getLoginListener() != null) {
                SDKManager.getInstance().getLoginListener().onLoginFailed(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }

            return;
        }

        Activity gameActivity = SDKManager.getInstance().getGameActivity();
        if (gameActivity != null) {
            DialogController.getInstance().closeAll(gameActivity);
        }
        setLogin(true);
        // Must run before getRealnameConfig and the tracking blocks below, since they read
        // loginBean and getUinfo, which this call fills.
        setLoginBean(loginBean);

        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));

        getRealnameConfig();

        // Builds the ball and registers it on the Bus before the show event is posted, so the ball
        // is there to receive it; with no game Activity this returns null and nothing is built.
        SDKManager.getInstance().getBallViewManager();

        // 显示悬浮球
        Bus.getDefault().post(XHYBallEv.getShow());

        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));

        // Registration tracking and the behavior report run only for a newly registered account;
        // any exception, such as null user info or uid, is caught so the login-success tracking
        // below still runs.
        if (loginBean.data.is_reg) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getUinfo().uid.toString());
                XhImp.getInstance().track(Events.REGISTER_SUCCESS, data);


                Uinfo uinfo = SDKManager.getInstance().getUinfo();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), uinfo);
                HttpApi.behaviorReporting(null, StringFog.decrypt(new byte[]{}, new byte[]{}), jsonObject.toJSONString());

                LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + jsonObject.toJSONString());
            } catch (Exception e) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            }

        }

        // Runs on every successful login; a null user info or uid fails inside the try and is only
        // logged.
        try {
            Map<String, Object> data = new HashMap<>();
            data.put(StringFog.decrypt(new byte[]{}, new byte[]{}), SDKManager.getInstance().getUinfo().uid.toString());
            XhImp.getInstance().track(Events.LOGIN_SUCCESS, data);
        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }
    }

    /**
     * Chooses the registration or login type from is_reg, so a new account and a returning one ask
     * for different real-name checks; the context is whatever game Activity is current and may be
     * null.
     */
    public void getRealnameConfig() {
        //获取user是否实名及防沉溺状态，不为空才执行
        if (loginBean == null || loginBean.data == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        GetRealnameConfigViewModel getRealnameConfigViewModel = new GetRealnameConfigViewModel();
        getRealnameConfigViewModel.setContext(SDKManager.getInstance().getGameActivity());
        getRealnameConfigViewModel.setType(loginBean.data.is_reg ? SDKConstants.RealnameConfig.reg : SDKConstants.RealnameConfig.login);
        getRealnameConfigViewModel.loadDatas();
    }

    public RealnameInfoBean getRealnameInfoBean() {
        return realnameInfoBean;
    }

    public void setRealnameInfoBean(RealnameInfoBean realnameInfoBean) {
        this.realnameInfoBean = realnameInfoBean;
    }

    public RealnameConfigBean getRealnameConfigBean() {
        return realnameConfigBean;
    }

    public void setRealnameConfigBean(RealnameConfigBean realnameConfigBean) {
        this.realnameConfigBean = realnameConfigBean;
    }

    /**
     * Needs a stored login bean with data, otherwise it only logs and returns. The listener gets
     * the token and, if known, the uid; a throwing listener is caught, so tracking, order checking
     * and the popup still run.
     */
    public void handleLoginDialog() {
        LoginBean currentLoginBean = getLoginBean();
        if (currentLoginBean == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        if (currentLoginBean.data == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        if (this.loginListener != null) {
            try {
                UserInfo userInfo = new UserInfo();
                userInfo.setToken(currentLoginBean.data.access_token);

                Uinfo userUinfo = SDKManager.getInstance().getUinfo();
                if (userUinfo != null && userUinfo.uid != null) {
                    userInfo.setUid(userUinfo.uid);
                }

                this.loginListener.onLoginSuccess(userInfo);
            } catch (Exception e) {
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            }
        }

        //用户弹窗成功的时候，才开始计算游戏时长
        OnlineTracker.getInstance().stopTracking();
        OnlineTracker.getInstance().startTracking();

        try {
            // 初始化 OrderStatusChecker（如果尚未初始化）
            if (orderStatusChecker == null) {
                Activity gameActivity = SDKManager.getInstance().getGameActivity();
                if (gameActivity == null) {
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    // Built with the application context so the checker does not hold the game
                    // Activity; if no Activity is set yet it stays null and the next call tries
                    // again.
                    orderStatusChecker = new OrderStatusChecker(gameActivity.getApplicationContext());
                    LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
                }
            }

            if (orderStatusChecker != null) {
                // Called on each login dialog, which resumes checking after setGameActivity(null)
                // stopped it.
                orderStatusChecker.startCheckingFailedOrders();
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            }

        } catch (Exception e) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        try {
            if (currentLoginBean.data.popup == null) {
                // This return sits inside the try and only skips the popup; everything else in the
                // method has already run.
                return;
            }

            LoginBean.DataBean.PopupBean popupData = currentLoginBean.data.popup;

            // delay_time is in seconds, so a delay_time of 3 becomes a 3 * 1000 = 3000 ms delay;
            // the Activity is looked up when the Runnable runs, not when it is posted.
            getInstance().getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the game Activity has gone by the time the delay ends, the popup is
                    // dropped for this login.
                    if (popupDialog == null || popupDialog.getHostActivity() != SDKManager.getInstance().getGameActivity()) {
                        Activity gameActivity = SDKManager.getInstance().getGameActivity();
                        if (gameActivity == null) {
                            return;
                        }
                        popupDialog = new PopupDialog(gameActivity);
                    }

                    popupDialog.setPopupType(popupData.popup_type);
                    popupDialog.setImageUrl(popupData.popup_url);
                    popupDialog.setRedirectUrl(popupData.redirect_url);
                    popupDialog.setClose(popupData.close);

                    popupDialog.showDialog();
                }
            }, popupData.delay_time * 1000L);
        } catch (Exception e) {
            LogUtil.e(e.toString());

            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }

    }

    /**
     * A success code with data branches on play: 1 reports success, and if send is also 1 records
     * a purchase with the checked amount; 0 reports failure and queues the order. Other play
     * values call neither listener method. Any other code, or null data, reports the server
     * message as a failure, shows it as a toast and queues the order.
     */
    public void handlePayCallBack(CheckOrderBean checkOrderBean, OrderBean orderBean) {
        if (checkOrderBean == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{})
                + checkOrderBean.code
                + StringFog.decrypt(new byte[]{}, new byte[]{})
                + (checkOrderBean.data == null ? StringFog.decrypt(new byte[]{}, new byte[]{}) : checkOrderBean.data.play)
                + StringFog.decrypt(new byte[]{}, new byte[]{})
                + (checkOrderBean.data == null ? StringFog.decrypt(new byte[]{}, new byte[]{}) : checkOrderBean.data.send));

        if (checkOrderBean.code == SDKConstants.Codes.success && checkOrderBean.data != null) {
            if (checkOrderBean.data.play == 1) {
                if (payListener != null) {
                    payListener.onSuccess(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
                }

                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));

                if (checkOrderBean.data.send == 1) {
                    // Overwrites the caller's order price with the amount from the check result
                    // before it is tracked and reported.
                    orderBean.data.price = checkOrderBean.data.amt;

                    try {
                        RoleInfo currentRole = SDKManager.getInstance().getRoleInfo();
                        Uinfo currentUinfo = SDKManager.getInstance().getUinfo();

                        Map<String, Object> paymentData = new HashMap<>();
                        paymentData.put(StringFog.decrypt(new byte[]{}, new byte[]{}), orderBean.data.toString());
                        paymentData.put(StringFog.decrypt(new byte[]{}, new byte[]{}), currentRole.toString());
                        try {
                            // Kept in its own try so a failure to serialize the user info still
                            // tracks the purchase with order and role only.
                            paymentData.put(StringFog.decrypt(new byte[]{}, new byte[]{}), currentUinfo.toJson());
                        } catch (Exception e) {
                            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                        }

                        XhImp.getInstance().track(Events.Pay.PURCHASE_SUCCESS, paymentData);

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), orderBean.data);
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), currentRole);
                        jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), currentUinfo);
                        HttpApi.behaviorReporting(null, StringFog.decrypt(new byte[]{}, new byte[]{}), jsonObject.toJSONString());

                        LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}) + jsonObject.toJSONString());
                    } catch (Exception e) {
                        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            } else if (checkOrderBean.data.play == 0) {
                if (payListener != null) {
                    payListener.onFailed(StringFog.decrypt(new byte[]{}, new byte[]{}), "");
                }
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));

                // Queued so the order checker keeps asking about an order the check did not
                // confirm.
                addFailedOrder(orderBean);
            }
        } else {
            if (payListener != null) {
                // The server message goes both to the listener and to the toast below.
                payListener.onFailed(checkOrderBean.msg, "");
            }
            ToastUitl.showShort(checkOrderBean.msg);

            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + checkOrderBean.code);

            addFailedOrder(orderBean);
        }
    }

    /**
     * Drops the order, with only a log, when the checker does not exist yet, the order or its data
     * is null, or the order number is empty; otherwise passes the order number to the checker.
     */
    public void addFailedOrder(OrderBean orderBean) {
        if (SDKManager.getInstance().getOrderStatusChecker() == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        if (orderBean == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        if (orderBean.data == null) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        if (TextUtils.isEmpty(orderBean.data.my_order_no)) {
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }


        //添加到未确认订单
        SDKManager.getInstance().getOrderStatusChecker().addOrder(orderBean.data.my_order_no);
        LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + orderBean.data.my_order_no);
    }


    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public boolean isRealname() {
        return isRealname;
    }

    public void setRealname(boolean realname) {
        isRealname = realname;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Written by handleLoginSuccess on each outcome; nothing else in this class changes it.
     */
    public void setLogin(boolean login) {
        isLogin = login;
    }

    public DurationBean getDurationBean() {
        return durationBean;
    }

    public void setDurationBean(DurationBean durationBean) {
        this.durationBean = durationBean;
    }

    public IdAuthPping getIdAuthPping() {
        return idAuthPping;
    }

    public void setIdAuthPping(IdAuthPping idAuthPping) {
        this.idAuthPping = idAuthPping;
    }

    /**
     * Builds a fresh view model on each call with the given context and starts its load.
     */
    public void getTopMsg(Context context) {
        GetTopMsgViewModel getTopMsgViewModel = new GetTopMsgViewModel();
        getTopMsgViewModel.setContext(context);
        getTopMsgViewModel.loadDatas();
    }

    /**
     * The device log is sent 1000 ms later on the main thread with the Activity current at that
     * time, while the top message is requested at once with the current Activity.
     */
    public void handleInitInfo() {
        getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceLogViewModel deviceLogViewModel = new DeviceLogViewModel();
                deviceLogViewModel.setContext(SDKManager.getInstance().getGameActivity());
                deviceLogViewModel.loadDatas();
            }
        }, 1000);

        getInstance().getTopMsg(SDKManager.getInstance().getGameActivity());
    }

    /**
     * Unregisters from the Bus before destroying, each step in its own try so a failing unregister
     * still lets destroy run; clearing the field lets getBallViewManager build a new one.
     */
    private void clearBallViewManager() {
        if(ballViewManager == null){
            return;
        }

        //取消事件注册
        try {
            Bus.getDefault().unregister(ballViewManager);
        }catch (Exception e){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        //销毁悬浮球
        try {
            ballViewManager.destroy();
        }catch (Exception e){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        ballViewManager = null;
    }

    public OrderStatusChecker getOrderStatusChecker() {
        return orderStatusChecker;
    }

    /**
     * Set only by getBallViewManager and cleared only by clearBallViewManager.
     */
    BallViewManager ballViewManager;

    /**
     * Builds the ball on first call: ball data is initialised for the Activity before the manager
     * is created, and the manager is registered on the Bus so it receives ball events such as the
     * show event. With no game Activity it returns null and caches nothing, so a later call can
     * still build it.
     */
    public BallViewManager getBallViewManager(){
        if (ballViewManager == null) {
            synchronized (BallViewManager.class) {
                Activity gameActivity = SDKManager.getInstance().getGameActivity();
                if (null == gameActivity)
                    return null;

                // 设置悬浮球数据
                BallData.init(gameActivity);
                ballViewManager = new BallViewManager(gameActivity);
                Bus.getDefault().register(ballViewManager);
            }
        }

        return ballViewManager;
    }

}
