/*
 * Runs a one-tap phone-number login on the JVerification SDK, falling back to the account-login
 * dialog whenever that path cannot go ahead. preLogin posts work to the main thread and runs the
 * SDK pre-login check. On code 7000 it applies a landscape or portrait auth-page layout and then
 * starts loginAuth. A loginAuth result of code 6000 hands the returned token to a view model,
 * which submits the login. The outcome comes back as a LoginBean on the event bus, where onLogin
 * shows a toast for failures.
 */
package com.xh.sdk.oauth;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.StringFog;
import com.xh.channel.bean.LoginBean;
import com.xh.sdk.constants.LoginType;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;
import com.xh.libcommon.tools.PixUtils;
import com.xh.sdk.tools.ScreenUtils;

import org.json.JSONObject;

/**
 * Function：一键登录流程
 */
public class QuickPhoneLoginDialog {

    /**
     * Lazily created singleton, also registered on the event bus so that onLogin receives
     * LoginBean events.
     */
    private static QuickPhoneLoginDialog instance;
    /**
     * Main-thread handler that preLogin uses to run all SDK calls on the UI thread.
     */
    private static Handler mainHandler;

    /**
     * Creating the instance, creating the handler and registering on the bus happen together,
     * once, under the class lock. Repeated calls therefore never register a second receiver.
     */
    public static synchronized QuickPhoneLoginDialog getInstance() {
        if (instance == null) {
            instance = new QuickPhoneLoginDialog();
            mainHandler = new Handler(Looper.getMainLooper());
            Bus.getDefault().register(instance);
        }
        return instance;
    }

    /**
     * Created on the first successful loginAuth and then reused. Each login overwrites its
     * context, type and partner data before loadDatas.
     */
    QuickPhoneLoginViewModel quickPhoneLoginViewModel;

    protected void initView() {
    }


    /**
     * 一键登录结果回调，失败时提示
     */
    @BusReceiver(mode = Bus.EventMode.Main)
    public void onLogin(LoginBean loginBean) {
        // A null event is ignored rather than handled as a failure.
        if (null == loginBean) {
            return;
        }
        try {
            // The bus also delivers results of other login types, so only quick-phone results are
            // handled here.
            if (loginBean.getLoginType() !=
                    LoginType.LOGIN_QUICK_PHONE)
                return;

            // A successful result shows nothing here. Any other code shows the bean's own message
            // as a short toast.
            if (loginBean.code != SDKConstants.Codes.success) {
                ToastUitl.showShort(loginBean.msg);
            }
        } catch (Exception e) {
            // If reading the bean throws, the error is logged and a toast still appears. It uses
            // the bean's message when there is one, and a fixed text otherwise.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            String errorMsg = loginBean == null ? null : loginBean.getMsg();
            ToastUitl.showShort(errorMsg == null
                    ? StringFog.decrypt(new byte[]{}, new byte[]{}) : errorMsg);
        }
    }

    /**
     * 设置透明dialog UI配置
     */
    private void setTransparentDialogUIConfig(final Context context) {

        //自定义关闭按钮
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(PixUtils.dp2px(25), PixUtils.dp2px(25));
        // The close icon is 25dp square and sits 10dp from the top and left of the auth page. Its
        // drawable is looked up by resource name at runtime.
        closeParams.setMargins(PixUtils.dp2px(10), PixUtils.dp2px(10), 0, 0);
        ImageView closeImageView = new ImageView(context);
        int xhIcCloseArrow = ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{}));
        closeImageView.setImageDrawable(context.getDrawable(xhIcCloseArrow));
        closeImageView.setLayoutParams(closeParams);

        //自定义"其他方式登录"按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The "other login" text is centered horizontally 350dp from the top. That places it below
        // the privacy row at offset 310.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = PixUtils.dp2px(350);
        TextView tvAccountLogin = new TextView(context);
        tvAccountLogin.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        tvAccountLogin.setTextSize(14);
        tvAccountLogin.setTextColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
        tvAccountLogin.setGravity(Gravity.CENTER);
        tvAccountLogin.setLayoutParams(params);

        // Portrait dialog of 320 by 400. Top to bottom, the elements are stacked at offsets 170
        // (number), 210 (slogan), 250 (login button) and 310 (privacy row). The auth page gets no
        // dim and a transparent nav bar, and both the logo and the nav back button are hidden.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setDialogTheme(320, 400, 0, 0, false)

                .setNumFieldOffsetY(170)
                .setSloganOffsetY(210)
                .setSloganTextSize(12)
                .setLogBtnOffsetY(250)
                .setLogBtnWidth(250)
                .setNumberSize(25)
                .setNumberColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .setDimAmount(0f)
                .setAuthBGImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setNavColor(Color.TRANSPARENT)
                .setNavText(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setNavTextColor(0xff2196f3)
                .setNavReturnBtnHidden(true)

                .setLogoHidden(true)

                .setLogBtnText(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setLogBtnTextColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .setLogBtnImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))

                .setPrivacyText(StringFog.decrypt(new byte[]{}, new byte[]{}),StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setAppPrivacyColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})), Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .enableHintToast(true, Toast.makeText(context, StringFog.decrypt(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT))
                .setPrivacyTextCenterGravity(true)

                .setUncheckedImgPath(StringFog.decrypt(new byte[]{}, new byte[]{})) //没有点击勾选框的图片
                .setCheckedImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))  //点击勾选框的图片

                .setPrivacyCheckboxSize(20)
                .setPrivacyTopOffsetY(310)
                .setPrivacyTextSize(11)
                // 自定义"试试其他方式登录"的按钮
                .addCustomView(tvAccountLogin, false,
                        (clickContext, view) -> {
                            //显示账号登录dialog
                            DialogManager.getInstance().showAccountDialog();
                            //然后销毁登录界面
                            JVerificationInterface.dismissLoginAuthActivity();
                        })
                .addCustomView(closeImageView, false,
                        (clickContext, view) ->
                                //销毁
                                JVerificationInterface.dismissLoginAuthActivity())
                .build();

        // This must be applied before loginAuth opens the page, which is why preLogin calls one of
        // the two config methods first.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);

    }

    /**
     * 设置横屏UI配置
     */
    private void setLandscapeDialogUIConfig(final Context context) {

        //自定义关闭按钮
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(PixUtils.dp2px(25), PixUtils.dp2px(25));
        // Same 25dp close icon as the portrait layout, 10dp from the top-left corner.
        closeParams.setMargins(PixUtils.dp2px(10), PixUtils.dp2px(10), 0, 0);
        ImageView closeImageView = new ImageView(context);
        int xhIcCloseArrow = ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{}));
        closeImageView.setImageDrawable(context.getDrawable(xhIcCloseArrow));
        closeImageView.setLayoutParams(closeParams);

        //自定义"其他方式登录"按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // In landscape the shorter dialog puts this text at 260dp, just below the privacy row at
        // 230.
        params.topMargin = PixUtils.dp2px(260);
        TextView tvAccountLogin = new TextView(context);
        tvAccountLogin.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        tvAccountLogin.setTextSize(14);
        tvAccountLogin.setTextColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
        tvAccountLogin.setGravity(Gravity.CENTER);
        tvAccountLogin.setLayoutParams(params);

        // Landscape dialog of 380 by 320, using the same stack as portrait with smaller offsets.
        // They are 110 (number), 150 (slogan), 180 (button) and 230 (privacy). Text, colors and
        // the two custom views match the portrait config.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setDialogTheme(380, 320, 0, 0, false)

                .setNumFieldOffsetY(110)
                .setSloganOffsetY(150)
                .setSloganTextSize(12)
                .setLogBtnOffsetY(180)
                .setLogBtnWidth(250)
                .setNumberSize(25)
                .setNumberColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .setDimAmount(0f)
                .setAuthBGImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setNavColor(Color.TRANSPARENT)
                .setNavText(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setNavTextColor(0xff2196f3)
                .setNavReturnBtnHidden(true)
                .setLogoHidden(true)

                .setLogBtnText(StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setLogBtnTextColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .setLogBtnImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))

                .setPrivacyText(StringFog.decrypt(new byte[]{}, new byte[]{}),StringFog.decrypt(new byte[]{}, new byte[]{}))
                .setAppPrivacyColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})), Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})))
                .enableHintToast(true, Toast.makeText(context, StringFog.decrypt(new byte[]{}, new byte[]{}), Toast.LENGTH_SHORT))
                .setPrivacyTextCenterGravity(true)

                .setUncheckedImgPath(StringFog.decrypt(new byte[]{}, new byte[]{})) //没有点击勾选框的图片
                .setCheckedImgPath(StringFog.decrypt(new byte[]{}, new byte[]{}))  //点击勾选框的图片

                .setPrivacyCheckboxSize(20)
                .setPrivacyTopOffsetY(230)
                .setPrivacyTextSize(11)
                // 自定义"试试其他方式登录"的按钮
                .addCustomView(tvAccountLogin, false,
                        (clickContext, view) -> {
                            //显示账号登录dialog
                            DialogManager.getInstance().showAccountDialog();
                            //然后销毁登录界面
                            JVerificationInterface.dismissLoginAuthActivity();
                        })
                .addCustomView(closeImageView, false,
                        (clickContext, view) ->
                                //销毁
                                JVerificationInterface.dismissLoginAuthActivity())
                .build();

        // The config is installed globally, replacing any earlier one, so the most recent
        // orientation check decides the layout.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);

    }


    /**
     * 发起预登录，执行preLogin一键登录检查
     */
    public void preLogin(final Context context) {
        // Without a context the SDK cannot run, so the account dialog is shown directly.
        if (null == context) {
            LogUtil.breadcrumb (StringFog.decrypt(new byte[]{}, new byte[]{}));
            DialogManager.getInstance().showAccountDialog();
            return;
        }
        // The handler may be missing if this object was built without getInstance. It is created
        // here in that case.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        // Both the SDK calls and the fallback dialogs run on the main looper, whatever thread
        // preLogin was called from.
        mainHandler.post(() -> {

            try {

                // Pre-login with a 5000 ms timeout. The listener decides between one-tap login and
                // the fallback.
                JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
                    @Override
                    public void onResult(int code, String s, JSONObject jsonObject) {
                        // Only code 7000 continues to the auth page. Any other code goes to the
                        // account dialog.
                        if (code == 7000) {
                            // Orientation is read at result time, not when preLogin was called.
                            // The layout matches the screen as it is when the page opens.
                            boolean landscape = ScreenUtils.isLandscape();
                            if (landscape) {
                                setLandscapeDialogUIConfig(context);
                            } else {
                                setTransparentDialogUIConfig(context);
                            }
                            JVerificationInterface.loginAuth(context, new VerifyListener() {
                                @Override
                                public void onResult(int code, String content, String operator, JSONObject operatorReturn) {
                                    // A null operator payload is logged as an empty string instead
                                    // of "null".
                                    String operatorReturnStr = (operatorReturn != null) ? operatorReturn.toString() : "";
                                    LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + code + StringFog.decrypt(new byte[]{}, new byte[]{}) + operator + StringFog.decrypt(new byte[]{}, new byte[]{}) + operatorReturnStr);
                                    // Only code 6000 continues. Any other result, such as the user
                                    // closing the page with the custom close icon, just returns
                                    // after logging, with no fallback dialog.
                                    if (code != 6000) return;
                                    // The partner data carries the SDK's returned content (the
                                    // login token) and the result code. It is serialized as a JSON
                                    // string for the view model.
                                    com.alibaba.fastjson.JSONObject partnerData = new com.alibaba.fastjson.JSONObject();
                                    partnerData.put(StringFog.decrypt(new byte[]{}, new byte[]{}), content);
                                    partnerData.put(StringFog.decrypt(new byte[]{}, new byte[]{}), code);

                                    if (null == quickPhoneLoginViewModel) {
                                        quickPhoneLoginViewModel = new QuickPhoneLoginViewModel();
                                    }

                                    // Retry settings are reapplied on every login, because the
                                    // view model instance is shared across attempts.
                                    quickPhoneLoginViewModel.setRetryConfig(2,1200);
                                    quickPhoneLoginViewModel.setContext(context);
                                    quickPhoneLoginViewModel.setLoginType(LoginType.LOGIN_QUICK_PHONE);
                                    quickPhoneLoginViewModel.setPartnerData(partnerData.toJSONString());
                                    // Starts the server login. Its result returns asynchronously
                                    // through onLogin.
                                    quickPhoneLoginViewModel.loadDatas();
                                }
                            });
                        } else {
                            //预登录失败，降级到账号登录
                            DialogManager.getInstance().showAccountDialog();
                        }
                    }
                });

            } catch (Exception e) {
                // An exception while starting pre-login is logged and handled like a failed
                // pre-login, by falling back to account login.
                LogUtil.breadcrumb (StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
                DialogManager.getInstance().showAccountDialog();
            }
        });
    }

}
