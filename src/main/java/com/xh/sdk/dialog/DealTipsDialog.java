/*
 * Shows a tip message with a single confirm button that dismisses the dialog; the text comes from
 * setTips, or a fixed fallback when none was given.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;

public class DealTipsDialog extends BaseDialog{


    private Button bt_ok;
    /**
     * Kept so onClick can compare it with viewId.
     */
    private int bt_ok_id;
    public String tips;
    private TextView tv_tips;

    public DealTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
    }

    @Override
    protected void initView() {
        int tv_tips_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
        tv_tips = findViewById(tv_tips_id);

        bt_ok_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
        bt_ok = findViewById(bt_ok_id);
        bt_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // tips is read only here, so a value set after initData runs does not change the shown
        // text; null and empty both use the fallback.
        if(TextUtils.isEmpty(tips)){
            tv_tips.setText(StringFog.decrypt(new byte[]{}
              , new byte[]{}));
        }else{
            tv_tips.setText(tips);
        }
    }

    public DealTipsDialog setTips(String tips) {
        this.tips = tips;
        return this;
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, and viewId is compared only after it returns.
        super.onClick(v);
        if(viewId == bt_ok_id){
            dismiss();
        }
    }
}
