/*
 * Shows a game tip message set through setMainBody; its button ends the app process. show posts
 * the real show to the main thread through baseHandler and shows directly when baseHandler is
 * null.
 */
package com.xh.channel.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.sdk.StringFog;
import com.xh.libcommon.tools.ResourcesUtil;

public class TipsDialog extends BaseDialog {
    /*
     *
     * 游戏提示界面dialog
     * */

    private TextView tv_tips;
    private Button bt_tips;
    private String mainBody;
    private int bt_tips_id;
    public TipsDialog(Context context) {
        super(context);

    }

    /**
     * Must be called before the first show, because initData reads the body only during onCreate.
     */
    public TipsDialog setMainBody(String mainBody) {
        this.mainBody = mainBody;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {

        tv_tips = findViewById(ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}))); bt_tips_id = ResourcesUtil.getIdId(getContext(),StringFog.decrypt(new byte[]{}, new byte[]{}));
        bt_tips = findViewById(bt_tips_id);
        bt_tips.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // An empty body leaves the layout's default text in place.
        if (!TextUtils.isEmpty(mainBody)&& tv_tips!=null) tv_tips.setText(mainBody);
    }


    @Override
    public void onClick(View v) {
        // super.onClick sets viewId first and still handles the back and close buttons.
        super.onClick(v);

        if (viewId == bt_tips_id){
            //关闭游戏...
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            dismiss();
        }
    }
    /*
     *
     * 强制切换到主线程才显示
     * */
    @Override
    public void show() {

        if (baseHandler == null)
        {   super.show();
            return;
        }
        // Posting lets show be called from any thread. TipsDialog.super.show reaches
        // BaseDialog.show from inside the anonymous Runnable.
        baseHandler.post(new Runnable() {
            @Override
            public void run() {
                TipsDialog.super.show();
            }
        });
    }
}
