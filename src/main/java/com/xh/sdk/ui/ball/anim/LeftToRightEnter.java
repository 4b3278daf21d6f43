/*
 * Enter animation lasting 500 ms that drives a single float property of the given view through
 * four keyframes played together in the inherited animator set.
 */
package com.xh.sdk.ui.ball.anim;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;

public class LeftToRightEnter extends BaseAnimatorSet {
    public LeftToRightEnter() {
        duration = 500;
    }

    @Override
    public void setAnimation(View view) {
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
        // The first keyframe scales with density, so at density 3 the path is -750, 30, -10, 0.
        // The middle 30 and -10 are raw values that overshoot and settle before stopping at 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, StringFog.decrypt(new byte[]{},
                        new byte[]{}), -250 * dm.density, 30, -10, 0)
        );
    }
}
