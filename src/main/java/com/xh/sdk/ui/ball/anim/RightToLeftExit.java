/*
 * Exit animation lasting 500 ms that moves one float property of the view from 0 to the negative
 * screen width, so it travels one full screen width.
 */
package com.xh.sdk.ui.ball.anim;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;
import com.xh.sdk.tools.ScreenUtils;

public class RightToLeftExit extends BaseAnimatorSet {
    public RightToLeftExit() {
        duration = 500;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, StringFog.decrypt(new byte[]{},
                        new byte[]{}), 0, -ScreenUtils.getScreenWidth())
        );
    }
}
