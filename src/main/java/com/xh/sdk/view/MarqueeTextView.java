/*
 * A single-line ticker drawn by hand. While the view is attached, a self-reposting task moves the
 * text 3 px left every 16 ms and redraws. Once the text has fully left the left edge, it restarts
 * at scrollWidth. The caller sets the text, the size, the baseline coordinateY and scrollWidth;
 * onMeasure sizes the view from scrollWidth and from the baseline plus the paint's descent.
 */
package com.xh.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

/**
 * 跑马灯：文字从右向左循环滚动
 */
public class MarqueeTextView extends View {
    private static final long FRAME_MS = 16;
    private static final float STEP_PX = 3f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private float coordinateY;
    private int scrollWidth;
    private float x;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            x -= STEP_PX;
            // Wraps only after the whole string is off screen: with a 300 px text, x must fall
            // below −300 before it jumps back to scrollWidth. The speed is 3 px per 16 ms, about
            // 187 px a second.
            if (x < -paint.measureText(text)) {
                x = scrollWidth;
            }
            invalidate();
            // Reposts itself, so the loop runs until removeCallbacks on detach.
            postDelayed(this, FRAME_MS);
        }
    };

    public MarqueeTextView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        requestLayout();
    }

    /**
     * 文字基线的 y 坐标
     */
    public void setCoordinateY(float coordinateY) {
        this.coordinateY = coordinateY;
        requestLayout();
    }

    /**
     * 滚动的宽度：文字从这里进入
     */
    public void setScrollWidth(int scrollWidth) {
        this.scrollWidth = scrollWidth;
        // Also moves the text back so it enters again from the right edge.
        x = scrollWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height reaches the lowest descender below the baseline; e.g. a baseline of 30 and a
        // descent of 8.4 give 39.
        int height = (int) Math.ceil(coordinateY + paint.descent());
        setMeasuredDimension(resolveSize(scrollWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, x, coordinateY, paint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps a re-attach from running two loops, which would double the speed.
        removeCallbacks(scrollTask);
        post(scrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
