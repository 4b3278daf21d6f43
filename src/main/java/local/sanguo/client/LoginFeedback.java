/*
 * Shows a short notice pill at the top centre of the activity's content frame and removes it after
 * 2.4 seconds, or sooner on the next show or clear.
 */
package local.sanguo.client;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

final class LoginFeedback {
    /**
     * Kept in a field so that removeCallbacks cancels the same Runnable that postDelayed
     * scheduled; a fresh method reference would not match it.
     */
    private final Runnable dismiss = this::clear;
    private TextView notice;

    void show(Activity activity) {
        // Any earlier notice is removed first, so at most one is attached.
        clear();
        FrameLayout root = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = Math.round(12 * density);
        GradientDrawable pillBg = new GradientDrawable();
        pillBg.setColor(0xffffffff);
        pillBg.setCornerRadius(16 * density);
        TextView pill = new TextView(activity);
        pill.setBackground(pillBg); pill.setElevation(8 * density);
        pill.setTextColor(0xff175a43); pill.setTextSize(16);
        // The polite live region lets accessibility services announce the text without
        // interrupting the user.
        pill.setText(""); pill.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        pill.setPadding(pad * 2, pad, pad * 2, pad);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        p.topMargin = pad * 3; root.addView(pill, p); notice = pill;
        pill.postDelayed(dismiss, 2400);
    }

    void clear() {
        if (notice == null) return;
        notice.removeCallbacks(dismiss);
        if (notice.getParent() instanceof FrameLayout) ((FrameLayout) notice.getParent()).removeView(notice);
        notice = null;
    }
}
