/*
 * A loading dialog whose title can be set before or after it is created. setTitle stores the text
 * and updates the label only when the label exists, and onCreate applies any title stored earlier.
 */
package com.xh.channel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.ResourcesUtil;

public class LoadingDialog extends Dialog {


    private TextView loading_title;
    private String title;

    public LoadingDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context,
                StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));


        loading_title = findViewById(ResourcesUtil.getIdId(getContext(),
                StringFog.decrypt(new byte[]{}, new byte[]{})));
        // Applies a title set before the first show, when loading_title was still null.
        if (title != null) setTitle(title);
    }

    public LoadingDialog setTitle(String str) {
        title = str;
        if (loading_title != null) loading_title.setText(str);
        return this;
    }
}
