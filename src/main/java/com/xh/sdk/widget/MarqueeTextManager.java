/*
 * Shows a single scrolling text strip as a window stacked on an Activity, and removes it again.
 * getInstance hands out one shared manager, which holds the current MarqueeTextView and the
 * WindowManager used to add it, so dismissView can later remove that same view. showView dismisses
 * any earlier strip before adding a new one, so at most one strip is attached through this manager
 * at a time.
 */
package com.xh.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.sdk.StringFog;
import com.xh.sdk.view.MarqueeTextView;

public class MarqueeTextManager {

    /**
     * Created on the first getInstance call and kept in a static field from then on.
     */
    private static MarqueeTextManager marqueeTextManager;
    private MarqueeTextView marqueeTextView;
    private WindowManager windowManager;

    //使用懒加载模式创建单例
    public static MarqueeTextManager getInstance(){
        if (marqueeTextManager == null){
            marqueeTextManager = new MarqueeTextManager();
        }
        return marqueeTextManager;
    }

    public void showView(Context mContext, View.OnClickListener onClickListener, String text){
        // Only a live Activity supplies the window token that the attached-dialog window type
        // needs.
        if (!(mContext instanceof Activity)){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;//context为传入的Activity的对象
        }
        Activity mActivity = (Activity) mContext;
        if (mActivity.isFinishing() || mActivity.isDestroyed()){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        // Removes the previous strip first so that replacing the field does not leave an
        // unreachable view on screen.
        dismissView();
        marqueeTextView = new MarqueeTextView(mContext);
        marqueeTextView.setText(text);
        marqueeTextView.setTextSize(15f);
        marqueeTextView.setCoordinateY(50f);  //y轴坐标-or- 字体高度
        marqueeTextView.setScrollWidth(PixUtils.getScreenWidth()); //滚动偏移屏幕宽度
        marqueeTextView.setOnClickListener(onClickListener);
        //数据初始化
        windowManager = (WindowManager) mContext.getSystemService(StringFog.decrypt(new byte[]{}, new byte[]{}));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;    //悬浮窗显示的位置，起始位置
        // NOT_FOCUSABLE keeps key input with the Activity, and NOT_TOUCH_MODAL passes touches
        // outside the strip to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With START|TOP gravity, x and y are offsets from the top-start corner, so the strip
        // begins 300 px in from the start edge.
        params.x = 300;     //初始位置坐标:X轴坐标
        params.y = 0;       //初始位置坐标:Y轴坐标
        params.width = PixUtils.getScreenWidth();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        // The strip attaches to the Activity's window through this token. If the decor view is not
        // attached yet, the token is null and addView fails into the catch below.
        params.token = mActivity.getWindow().getDecorView().getWindowToken();

        try {
            if (windowManager != null){
                windowManager.addView(marqueeTextView, params);
            }

        }catch (Exception e){
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            // Clearing the field on failure keeps dismissView from trying to remove a view that
            // was never added.
            marqueeTextView = null;
        }
    }

    //隐藏返回
    public void dismissView(){
        // A view is removed only while it is still attached. The field is cleared on every branch,
        // while windowManager is kept for the next showView.
        if (windowManager != null && isViewAttached(marqueeTextView)){
            try {
                windowManager.removeView(marqueeTextView);
            }catch (Exception e){
                LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}) + e);
            }finally {
                marqueeTextView = null;
            }
        }else {
            marqueeTextView = null;
        }

    }


    private boolean isViewAttached(View view) {
        if (view == null) {
            return false;
        }
        return view.isAttachedToWindow();
    }
}
