/*
 * An image popup configured through setters before it is shown: image URL, redirect URL, popup
 * type and close flag. initData loads the image with ImageLoader, hides the close icon when close
 * is 0, and wires image taps by type. Type 1 opens the redirect URL in a new WebDialog, type 2
 * opens it through Utils.loadUrl, and type 0 leaves the image unclickable.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.tools.ImageLoader;
import com.xh.sdk.tools.Utils;

public class PopupDialog extends BaseDialog {
    private ImageView imageView, ivClose;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getPopupType() {
        return popupType;
    }

    public void setPopupType(int popupType) {
        this.popupType = popupType;
    }

    public int getClose() {
        return close;
    }

    public void setClose(int close) {
        this.close = close;
    }

    private String imageUrl, redirectUrl;
    private int popupType, close;

    public PopupDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        // Back presses and outside taps cannot dismiss the popup, so the close icon is the only
        // way for the user to close it. With close set to 0 that icon is hidden.
        setCancelable(false);
        int ivBase_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        imageView = findViewById(ivBase_id);
        int ivClose_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        ivClose = findViewById(ivClose_id);

    }

    @Override
    protected void initData() {
        ImageLoader.getInstance(getContext()).loadImage(getImageUrl(), imageView);
        // Only 0 hides the close icon; any other value keeps it visible.
        if (getClose() == 0) {
            ivClose.setVisibility(View.GONE);
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismisDialog();
            }
        });

        // Any non-zero type gets a listener, but only 1 and 2 act on it; a type such as 3 makes
        // taps do nothing.
        if (getPopupType() != 0) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getPopupType() == 1) {
                        openSDKWebView(getRedirectUrl());
                    } else if (getPopupType() == 2) {
                        openBrowser(getRedirectUrl());
                    }
                }
            });
        }
    }

    private void openBrowser(String redirectUrl) {
        Utils.loadUrl(redirectUrl);
    }

    /**
     * sdk 内部弹窗使用
     */
    private void openSDKWebView(String redirectUrl) {
        // Each tap opens a fresh WebDialog on top, and this popup stays open underneath.
        WebDialog webDialog = new WebDialog(getContext());
        webDialog.setUrl(redirectUrl);
        webDialog.showDialog();
    }
}
