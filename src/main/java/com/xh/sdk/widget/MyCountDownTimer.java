/*
 * Drives a countdown label on a TextView. Each tick disables the view and shows the whole seconds
 * left, and the finish restores clicks and sets a final text.
 */
package com.xh.sdk.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.xh.sdk.StringFog;

public class MyCountDownTimer extends CountDownTimer {
    /**
     * Must be set through setTimeButton before the timer starts, since both callbacks use it
     * without a null check.
     */
    TextView timeButton;

    /**
     *
     * @param millisInFuture 剩余时间
     * @param countDownInterval 间隔时间
     */
    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public void setTimeButton(TextView timeButton) {
        this.timeButton = timeButton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timeButton.setClickable(false);

        // 按钮显示的内容
        timeButton.setText(String.valueOf(millisUntilFinished / 1000) + StringFog.decrypt(new byte[]{}, new byte[]{}));

    }

    @Override
    public void onFinish() {
        // 设置显示的内容
        timeButton.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));

        timeButton.setClickable(true);
    }
}
