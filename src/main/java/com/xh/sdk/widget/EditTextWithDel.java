/*
 * Turns the right compound drawable set in the layout into a clear button. init saves that
 * drawable, and setDeleteVisible shows or hides it by swapping that one slot, driven by text and
 * focus changes. A touch released over the drawable's strip at the right edge clears the text.
 */
package com.xh.sdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框：有内容且获得焦点时显示右侧的删除图标（布局中设置的右侧图片），点击清空内容
 */
public class EditTextWithDel extends EditText {
    private Drawable delDrawable;

    public EditTextWithDel(Context context) {
        super(context);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Read once at construction; index 2 is the right drawable in left, top, right, bottom
        // order. Without one, delDrawable is null and the button never appears.
        delDrawable = getCompoundDrawables()[2];
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setDeleteVisible(hasFocus() && s.length() > 0);
            }
        });
        // Starts hidden, before the view has focus.
        setDeleteVisible(false);
    }

    private void setDeleteVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawables and swaps only the right one. setCompoundDrawables uses
        // the drawables' existing bounds, which the hit test reads.
        setCompoundDrawables(drawables[0], drawables[1], visible ? delDrawable : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the button even when text is present.
        setDeleteVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delDrawable != null && event.getAction() == MotionEvent.ACTION_UP
                && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - delDrawable.getBounds().width()) {
            // setText triggers afterTextChanged, which hides the button because the length is now
            // 0.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
