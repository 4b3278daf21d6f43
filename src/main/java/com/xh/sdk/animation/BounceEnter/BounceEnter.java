/*
 * Pop-in entrance over 700 ms. The view fades in during the first third while both scales go 0.5 →
 * 1.05 → 0.95 → 1, overshooting and then settling.
 */
package com.xh.sdk.animation.BounceEnter;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xh.sdk.animation.BaseAnimatorSet;

public class BounceEnter extends BaseAnimatorSet {
    public BounceEnter() {
        duration = 700;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1, 1, 1),
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1.05f, 0.95f, 1),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1.05f, 0.95f, 1)
        );
    }
}
