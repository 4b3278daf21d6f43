/*
 * Callback with one argument-free method for reporting a click.
 */
package com.xh.sdk.ui.ball.listener;

public interface BallClickListener {
    void onClick();
}
