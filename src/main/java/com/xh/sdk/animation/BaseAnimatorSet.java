/*
 * Base for view animations. playOn makes a fresh AnimatorSet, lets the subclass fill it in
 * setAnimation, applies the shared duration and the optional listener, then starts it.
 */
package com.xh.sdk.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 弹窗动画基类：子类在 setAnimation 中把动画加入 animatorSet
 */
public abstract class BaseAnimatorSet {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimatorListener listener;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View view) {
        // A new set on each call lets the same instance play again; subclasses must add to
        // animatorSet as it stands at call time.
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    /** 动画回调：即 Animator 的回调。 */
    public interface AnimatorListener extends Animator.AnimatorListener {
    }
}
