/*
 * Callback that receives the raw MotionEvent for the down, move and up stages.
 */
package com.xh.sdk.ui.ball.listener;

import android.view.MotionEvent;

public interface BallTouchListener {
    void onDown(MotionEvent event);
    void onMove(MotionEvent event);
    void onUp(MotionEvent event);
}
