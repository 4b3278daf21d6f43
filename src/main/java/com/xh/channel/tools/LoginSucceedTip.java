/*
 * Shows a floating tip over an activity's window with the user's phone, or the login name when no
 * phone is set. It animates the tip in, holds it, animates it out, then removes it. The
 * constructor inflates the layout and builds the window parameters. show() adds the view and
 * starts the entry animation; when it ends, the handler queues a repeating layout refresh and a
 * delayed dismiss(). dismiss() stops the refresh, plays the exit animation, removes the view and
 * calls the listener's onFinish unless the change button was tapped.
 */
package com.xh.channel.tools;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.database.SdkUser;

public class LoginSucceedTip {


    /**
     * Host callbacks: onClick fires when the change button is tapped; onFinish fires after the
     * tip's view has been removed, and only while isChange is still true.
     */
    public interface PopOnCall {
        void onClick(View v);

        void onFinish();
    }

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private View mViewFloat;
    private View layoutContent;
    private ImageView imgHead;
    private TextView txtTip;
    private SdkUser sdkUser;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the tip must be built
     * on a thread that has one; both runnables and dismiss() run on that thread.
     */
    private final Handler mHandler = new Handler();
    private PopOnCall popOnCall;
    /**
     * Cleared on the first tap of the change button and never set back to true, so from then on
     * every dismissal on this instance skips onFinish.
     */
    private boolean isChange = true;

    /**
     * Serves both as the length of each animation and as the period of the layout refresh loop.
     */
    public static final long ANIMATION_DURATION = 500;
    /**
     * Counted from the end of the entry animation: the tip stays in place for 1000 ms, then the
     * 500 ms exit starts, so it is on screen for about 2 s.
     */
    public static final long LOGIN_SUCCEED_SHOW_INTERVAL = 1000;
    private Activity mContext;


    /**
     * With a null activity nothing is inflated and the window manager stays null, so every later
     * show() returns at once.
     */
    public LoginSucceedTip(Activity context) {
        this.mContext = context;
        if (mContext != null) {
            initView();
        }
    }


    /**
     * Does nothing for a null user or when the constructor built no view; any exception while
     * adding or animating is logged and swallowed.
     */
    public void show(SdkUser user) {
        if (user == null) {
            return;
        }
        if (mWindowManager == null || mViewFloat == null || layoutContent == null) {
            return;
        }
        sdkUser = user;
        txtTip.setText(TextUtils.isEmpty(user.phone) ? user.loginName : user.phone);
        try {
            // Measuring before addView gives a height before layout runs; that height is the
            // animation's start offset, e.g. a 120 px tip animates from -120 to 0.
            mViewFloat.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mWindowManager.addView(mViewFloat, mLayoutParams);
            ObjectAnimator slideUp = ObjectAnimator.ofFloat(layoutContent, StringFog.decrypt(new byte[]{}, new byte[]{}), -mViewFloat.getMeasuredHeight(), 0);
            slideUp.setInterpolator(new DecelerateInterpolator());
            slideUp.setDuration(ANIMATION_DURATION);
            slideUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Both are queued only after the entry animation finishes: the refresh loop
                    // first runs 500 ms later and then repeats, and dismiss runs after 1000 ms.
                    mHandler.postDelayed(updateRunnable, ANIMATION_DURATION);
                    mHandler.postDelayed(dismissRunnable, LOGIN_SUCCEED_SHOW_INTERVAL);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            slideUp.start();
        } catch (Exception e) {
            LogUtil.d(StringFog.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    /**
     * Removing updateRunnable first stops the refresh loop from rescheduling itself while the view
     * is being taken down.
     */
    private void dismiss() {
        try {
            mHandler.removeCallbacks(updateRunnable);
            if (mWindowManager == null) {
                return;
            }
            if (layoutContent == null || mViewFloat == null) {
                return;
            }
            // Mirrors show(): the same property runs from 0 back to minus the measured height,
            // over the same duration.
            ObjectAnimator slideUp = ObjectAnimator.ofFloat(layoutContent, StringFog.decrypt(new byte[]{}, new byte[]{}), 0, -mViewFloat.getMeasuredHeight());
            slideUp.setInterpolator(new DecelerateInterpolator());
            slideUp.setDuration(ANIMATION_DURATION);
            slideUp.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The view is removed only after the exit animation completes, and the
                    // listener is told afterwards.
                    mWindowManager.removeView(mViewFloat);
                    if (popOnCall != null && isChange) {
                        popOnCall.onFinish();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            slideUp.start();
        } catch (Exception e) {
        }
    }


    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * While the tip is shown, this copies the activity decor view's current window token into the
     * params and re-applies the layout every 500 ms. It requeues itself even after an exception,
     * so only dismiss() ends the loop.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                View rootContentView = mContext.getWindow().getDecorView();
                if (rootContentView != null) {
                    mLayoutParams.token = rootContentView.getWindowToken();
                }
                mWindowManager.updateViewLayout(mViewFloat, mLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHandler.postDelayed(updateRunnable, ANIMATION_DURATION);
        }
    };

    /**
     * The generic return type lets each assignment below take its field's type without a cast.
     */
    private <T extends View> T findViewById(View rootView, int id) {
        return rootView.findViewById(id);
    }

    /**
     * Layout and view ids are looked up by name at runtime through ResourcesUtil rather than
     * through R constants.
     */
    private void initView() {
        mViewFloat = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, StringFog.decrypt(new byte[]{}, new byte[]{})), null);
        layoutContent = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, StringFog.decrypt(new byte[]{}, new byte[]{})));
        imgHead  = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, StringFog.decrypt(new byte[]{}, new byte[]{})));
        txtTip = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, StringFog.decrypt(new byte[]{}, new byte[]{})));
        // The layout must contain this button: if the lookup returns null, the next line throws
        // and construction fails.
        Button btnChange = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, StringFog.decrypt(new byte[]{}, new byte[]{})));
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does anything only when a listener is registered; only then is isChange
                // cleared.
                if (popOnCall != null) {
                    popOnCall.onClick(v);
                    isChange = false;
                }
            }
        });
        mWindowManager = mContext.getWindowManager();
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        // Replaces the flags passed to the constructor. NOT_TOUCH_MODAL lets touches outside the
        // tip reach the window behind it, and NOT_FOCUSABLE leaves input focus with the activity.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //顶部水平居中显示
        mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // With TOP|CENTER_HORIZONTAL gravity, zero offsets put the tip flush against the top edge,
        // centred.
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
    }

    /**
     * Returns this for chaining; the listener is read only at click and finish time, so it can be
     * set after construction.
     */
    public LoginSucceedTip setPopOnCall(PopOnCall call) {
        this.popOnCall = call;
        return this;
    }

}
