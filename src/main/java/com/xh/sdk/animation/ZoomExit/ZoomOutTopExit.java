/*
 * Builds an exit animation in two steps. It measures the target's height, then runs four float
 * property animators together in the base class's animatorSet. The last animator ends at minus
 * that height.
 */
package com.xh.sdk.animation.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;

public class ZoomOutTopExit extends BaseAnimatorSet {
    {
        // This instance initializer runs after the base constructor, so 600 replaces any duration
        // the base class set.
        duration = 600;
    }
    @Override
    public void setAnimation(View target) {
        // UNSPECIFIED specs (0) give the natural height before layout; for example, a 200 px tall
        // view ends the last animator at -200.
        target.measure(0, 0);
        int y = target.getMeasuredHeight();

        // The first property holds at 1 and then drops to 0. The middle two shrink through 1 →
        // 0.475 → 0.1. The last goes 0 → 60 → -y, moving opposite first.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, 1f, 0),
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, 0.475f, 0.1f),
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 0, 60f, -y)
        );
    }
}
