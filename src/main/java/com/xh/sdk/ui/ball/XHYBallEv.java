/*
 * Represents a show or hide request carrying TO_SHOW or TO_HIDE; each factory call returns a new
 * instance.
 */
package com.xh.sdk.ui.ball;

public class XHYBallEv {
    public static final int TO_SHOW = 2;
    public static final int TO_HIDE = 3;

    private int action;

    /**
     * Private, so the two factories are the only way to build one, and action is always one of the
     * two constants.
     */
    private XHYBallEv(int act) {
        action = act;
    }

    public static XHYBallEv getShow() {
        return new XHYBallEv(TO_SHOW);
    }

    public static XHYBallEv getHide() {
        return new XHYBallEv(TO_HIDE);
    }

    public int getAction() {
        return action;
    }
}
