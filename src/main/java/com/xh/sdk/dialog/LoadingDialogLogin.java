/*
 * A loading dialog that shows text only and cannot be cancelled by the user, with the same
 * immersive full-screen handling as LoadingDialog. setTitle stores the text and returns this for
 * chaining. If it is called before onCreate, onCreate applies the stored title once the TextView
 * has been found.
 */
package com.xh.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;

public class LoadingDialogLogin extends Dialog {

    // 消息提示
    private TextView loading_title;
    private String title;

    public LoadingDialogLogin(Context context) {
        super(context, ResourcesUtil.getStyleId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside taps no longer dismiss the dialog, so it must be closed from
        // code.
        setCancelable(false);
        setContentView(ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));

        loading_title = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        // Calls setTitle again now that loading_title exists, so a title set before creation
        // reaches the view.
        if (title != null) {
            setTitle(title);
        }

        Window window = getWindow();
        // With no window, the immersive setup below is skipped.
        if (window == null) {
            return;
        }
        // hide nav bar & navigation
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        window.getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-applies immersive sticky full-screen flags on every visibility change
                        // so the bars hide again.
                        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                        Window window = getWindow();
                        if (window != null) {
                            window.getDecorView().setSystemUiVisibility(uiOptions);
                        }
                    }
                });
    }

    /**
     * Unlike LoadingDialog, null or empty text is still written to the view, which clears it.
     */
    public LoadingDialogLogin setTitle(String title) {
        this.title = title;
        if (loading_title != null) {
            loading_title.setText(title);
        }
        return this;
    }
}
