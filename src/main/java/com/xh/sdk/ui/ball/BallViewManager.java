/*
 * Drives the floating ball on the game activity. Bus events call show or hide, and show builds the
 * ImageView once on the window's decor view, at its saved or default position. Touches go through
 * onDown, onMove and onUp. A press that stays within the touch slop counts as a click and opens a
 * FloatDialogContent menu filled from the login data. A drag moves the ball, then snaps it to the
 * nearer side and saves the spot in BallData. destroy removes the view, so the next show builds it
 * again.
 */
package com.xh.sdk.ui.ball;

import android.animation.Animator;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xh.channel.bean.LoginBean;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.xbus.Bus;
import com.xh.libcommon.xbus.annotation.BusReceiver;
import com.xh.sdk.SDKManager;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.dialog.FloatDialogContent;
import com.xh.sdk.tools.ImageLoader;
import com.xh.sdk.ui.ball.anim.LeftToRightEnter;
import com.xh.sdk.ui.ball.anim.RightToLeftExit;
import com.xh.sdk.ui.ball.listener.BallClickListener;
import com.xh.sdk.ui.ball.listener.BallTouchListener;

/**
 * 悬浮球：挂在游戏 activity 的窗口上，可拖动并贴边，点击打开用户中心
 * 由 XHYBallEv 事件控制显示与隐藏
 */
public class BallViewManager implements BallClickListener, BallTouchListener {
    /**
     * Width and height of the ball in dp, converted to pixels with PixUtils when the view is
     * created.
     */
    private static final int BALL_SIZE_DP = 48;

    private final Activity activity;
    /**
     * Distance the finger may travel on each axis before a press counts as a drag.
     */
    private final int touchSlop;
    private ImageView ballView;
    private FloatDialogContent floatDialogContent;

    /**
     * Recorded on ACTION_DOWN: the finger's raw screen position and the ball's position, as the
     * base for the drag offsets.
     */
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean moved;

    public BallViewManager(Activity activity) {
        this.activity = activity;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @BusReceiver(mode = Bus.EventMode.Main)
    public void onBallEvent(XHYBallEv ev) {
        if (ev == null) {
            return;
        }
        // Actions other than TO_SHOW and TO_HIDE are ignored.
        if (ev.getAction() == XHYBallEv.TO_SHOW) {
            show();
        } else if (ev.getAction() == XHYBallEv.TO_HIDE) {
            hide();
        }
    }

    public void show() {
        // A finishing or destroyed activity gets no new view.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Built once and reused; each show replays the enter animation, even if the ball is
        // already visible.
        if (ballView == null) {
            ballView = createBallView();
        }
        ballView.setVisibility(View.VISIBLE);
        new LeftToRightEnter().playOn(ballView);
    }

    public void hide() {
        // The menu is closed even when the ball is already hidden.
        dismissMenu();
        if (ballView == null || ballView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Captured so the end callback hides this view even if destroy clears ballView in the
        // meantime.
        final View view = ballView;
        new RightToLeftExit().listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view goes GONE only after the exit animation, so the ball stays visible
                // while it slides out; a cancel hides it too.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.GONE);
            }
        }).playOn(view);
    }

    public void destroy() {
        dismissMenu();
        // Detaches the ball from its parent; clearing ballView makes the next show build and place
        // a fresh view.
        if (ballView != null && ballView.getParent() instanceof ViewGroup) {
            ((ViewGroup) ballView.getParent()).removeView(ballView);
        }
        ballView = null;
    }

    private ImageView createBallView() {
        ImageView view = new ImageView(activity);
        int size = PixUtils.dp2px(BALL_SIZE_DP);
        // With TOP|START gravity, setX and setY place the ball from the top-left corner of the
        // decor view.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);

        int x = BallData.getFWLastX();
        int y = BallData.getFWLastY();
        // Saved coordinates are used when they are non-negative. Otherwise x falls back to
        // getScreenLeft, and y to a third of the window height, e.g. 600 for an 1800 px window.
        view.setX(x >= 0 ? x : BallDUtils.getScreenLeft(activity));
        view.setY(y >= 0 ? y : BallDUtils.getWindowHeight(activity) / 3f);

        BallBean ballConfig = SDKManager.getInstance().getBallConfigBean();
        // The icon loads only when the config, its data and the icon are all present; otherwise
        // the ImageView stays empty.
        if (ballConfig != null && ballConfig.data != null && ballConfig.data.icon != null) {
            ImageLoader imageLoader = ImageLoader.getInstance(activity);
            if (imageLoader != null) {
                imageLoader.loadImage(ballConfig.data.icon, view);
            }
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        onDown(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        onMove(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onUp(event);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming to the ball.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDown(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downX = ballView.getX();
        downY = ballView.getY();
        moved = false;
    }

    @Override
    public void onMove(MotionEvent event) {
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // Moves are ignored until the finger passes the slop on one axis; after that, even small
        // moves shift the ball. With a 24 px slop, 10 px does nothing and 30 px starts the drag.
        if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return;
        }
        moved = true;
        // x follows the finger freely, while y is clamped to [0, windowHeight − ballHeight]. For
        // example, with a 1080 px window and a 144 px ball, a target of 1000 becomes 936.
        ballView.setX(downX + dx);
        ballView.setY(Math.max(0, Math.min(downY + dy, BallDUtils.getWindowHeight(activity) - ballView.getHeight())));
    }

    @Override
    public void onUp(MotionEvent event) {
        // Without movement only ACTION_UP counts as a click; ACTION_CANCEL just ends the gesture.
        if (!moved) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                onClick();
            }
            return;
        }
        // 贴到较近的一边
        int width = BallDUtils.getWindowWidth(activity);
        float left = BallDUtils.getScreenLeft(activity);
        // The ball's centre compared with half the width picks the side. Example: width 2400, ball
        // 144, both edge values 0, centre 1300 > 1200, so x = 2400 − 144 = 2256.
        float right = width - BallDUtils.getScreenRight(activity) - ballView.getWidth();
        float x = ballView.getX() + ballView.getWidth() / 2f < width / 2f ? left : right;
        ballView.setX(x);
        // The snapped position is saved so a rebuilt ball reappears here.
        BallData.setFwLastX((int) x);
        BallData.setFwLastY((int) ballView.getY());
    }

    @Override
    public void onClick() {
        LoginBean loginBean = SDKManager.getInstance().getLoginBean();
        // No menu without login data, because the menu is filled from loginBean.data.ball.
        if (loginBean == null || loginBean.data == null) {
            return;
        }
        // Any open menu is closed first, so the manager holds at most one.
        dismissMenu();
        floatDialogContent = new FloatDialogContent(activity).addDatas(loginBean.data.ball);
        floatDialogContent.showAnim(new LeftToRightEnter());
        floatDialogContent.dismissAnim(new RightToLeftExit());
        floatDialogContent.show();
    }

    private void dismissMenu() {
        if (floatDialogContent != null && floatDialogContent.isShowing()) {
            floatDialogContent.dismiss();
        }
        // Cleared even if the menu wasn't showing, so an old menu is not reused.
        floatDialogContent = null;
    }
}
