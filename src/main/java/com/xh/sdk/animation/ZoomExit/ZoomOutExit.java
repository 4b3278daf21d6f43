/*
 * Builds an exit animation by running three float property animators together in the base class's
 * animatorSet, each with three evenly spaced keyframes.
 */
package com.xh.sdk.animation.ZoomExit;

import android.animation.ObjectAnimator;
import android.view.View;

import com.xh.sdk.StringFog;
import com.xh.sdk.animation.BaseAnimatorSet;

public class ZoomOutExit extends BaseAnimatorSet {

    @Override
    public void setAnimation(View target) {
        // The first property drops from 1 to 0 by the middle keyframe. The other two shrink from 1
        // to 0.3 and then to 0.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, 0, 0),
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, .3f, 0),
                ObjectAnimator.ofFloat(target,
                        StringFog.decrypt(new byte[]{}, new byte[]{}), 1f, .3f, 0)
        );
    }
}
