/*
 * The floating ball over the game: a full-screen layer that lets touches through, holding one
 * small round button. Dragging moves the button within the layer and lets it settle at the nearer
 * side edge; a tap without movement runs the action (the account centre).
 */
package local.weilan.formal.sdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** 悬浮球：可拖动，点按打开账号中心。 */
final class FloatingBall extends FrameLayout {
    final ImageView ball;
    final int size;
    final int slop;
    float downX;
    float downY;
    float startX;
    float startY;
    boolean dragging;

    FloatingBall(Activity activity, Runnable action) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        size = Math.round(48 * density);
        slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        ball = new ImageView(activity);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCC2E6BE6);
        ball.setBackground(round);
        ball.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int pad = Math.round(8 * density);
        ball.setPadding(pad, pad, pad, pad);
        ball.setElevation(6 * density);
        ball.setContentDescription("悬浮球");
        ball.setTranslationY(96 * density);
        addView(ball, new LayoutParams(size, size, Gravity.TOP | Gravity.START));
        ball.setOnClickListener(view -> action.run());
        ball.setOnTouchListener(this::drag);
    }

    /** Null leaves the plain round button. */
    void setIcon(Drawable icon) {
        ball.setImageDrawable(icon);
    }

    /**
     * Movement past the touch slop turns the gesture into a drag; a drag never clicks. The ball is
     * kept inside the layer and, on release, moved to the left or right edge, whichever is nearer.
     */
    boolean drag(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = ball.getTranslationX();
                startY = ball.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    ball.setTranslationX(clamp(startX + dx, getWidth() - size));
                    ball.setTranslationY(clamp(startY + dy, getHeight() - size));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    boolean left = ball.getTranslationX() + size / 2f < getWidth() / 2f;
                    ball.animate().translationX(left ? 0 : Math.max(0, getWidth() - size)).setDuration(160).start();
                } else {
                    ball.performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return false;
        }
    }

    static float clamp(float value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
