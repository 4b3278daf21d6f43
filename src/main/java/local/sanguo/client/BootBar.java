/*
 * Draws a progress bar with a text label at the bottom of the activity's content frame, scaling a
 * rounded fill inside a bordered rail. download maps archive progress into 12–64 percent, watch
 * follows the WebView's page progress into 65–88, and done shows 100 before the bar removes
 * itself.
 */
package local.sanguo.client;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

final class BootBar extends LinearLayout {
    private final TextView label;
    private final View fill;
    private int percent;

    BootBar(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        label = new TextView(activity);
        label.setTextSize(13);
        label.setTextColor(0xfffff3d4);
        label.setShadowLayer(dp(3), 0, dp(1), 0xff121710);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 0, 0, dp(7));
        addView(label);

        FrameLayout rail = new FrameLayout(activity);
        GradientDrawable glass = pill(0xd923251e);
        glass.setStroke(dp(1), 0xffefcd86);
        rail.setBackground(glass);
        rail.setPadding(dp(2), dp(2), dp(2), dp(2));
        fill = new View(activity);
        fill.setBackground(pill(0xffffc258));
        // The pivot sits at the left edge, so setScaleX grows the fill from left to right instead
        // of from its centre.
        fill.setPivotX(0);
        rail.addView(fill, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(rail, LayoutParams.MATCH_PARENT, dp(10));

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        p.setMargins(dp(36), 0, dp(36), dp(44));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(this, p);
        set("", 4);
    }

    void set(String text, int value) {
        percent = value;
        label.setText(text + "  " + value + "");
        // The fill is value/100 of the rail, e.g. 65 gives 0.65; nothing clamps it, so callers
        // keep values within 0–100.
        fill.setScaleX(value / 100f);
    }

    void download(int value) {
        set("", 12 + value * 52 / 100);
        label.setText("" + value + "");
    }

    void retry(Runnable r) {
        label.setText("");
        setOnClickListener(v -> {
            // The listener removes itself before running r, so a quick second tap cannot start the
            // retry twice.
            setOnClickListener(null);
            setClickable(false);
            r.run();
        });
    }

    void watch(WebView game) {
        // Stops once the bar has been detached by done or clear, or once progress has reached 94.
        if (getParent() == null || percent >= 94) return;
        set("", Math.max(percent, 65 + game.getProgress() * 23 / 100));
        // Polls every 100 ms until 88, the highest value the formula gives (progress 100 → 88).
        if (percent < 88) postDelayed(() -> watch(game), 100);
    }

    void done() {
        set("", 100);
        // The short delay lets 100 show before the bar is removed.
        postDelayed(this::clear, 150);
    }

    void clear() {
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
    }

    private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

    private GradientDrawable pill(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color); d.setCornerRadius(dp(6)); return d;
    }
}
