/*
 * Shows a tip dialog whose only action is an exit button. Pressing it removes the host activity's
 * dialogs through DialogController, dismisses this one and logs out through XhImp. The text set
 * through setTips is applied in initView and again after each show(), so text set after the views
 * exist still appears.
 */
package com.xh.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.tools.DialogController;

public class DurationTips extends BaseDialog {

    private TextView tv_tips;

    private Button bt_exit_game;
    private int bt_exit_game_id;
    private RealnameInfoBean realnameInfoBean;
    private String tips;

    public DurationTips(Context context) {
        // Built with a style looked up by name at runtime through ResourcesUtil.
        super(context, ResourcesUtil.getStyleId(context, StringFog.decrypt(new byte[]{},
          new byte[]{})));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
    }

    @Override
    protected void initView() {
        setTitle(StringFog.decrypt(new byte[]{}, new byte[]{}));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        setTitleColor(Color.parseColor(StringFog.decrypt(new byte[]{}, new byte[]{})));
        goneBack();
        setCloseVisibility(false);

        int tv_tips_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
        tv_tips = findViewById(tv_tips_id);

        bt_exit_game_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{},
          new byte[]{}));
        bt_exit_game = findViewById(bt_exit_game_id);
        bt_exit_game.setOnClickListener(this);

        // Applies tips only if they were set before the views were built; a null or empty value
        // leaves the layout's own text.
        if(!TextUtils.isEmpty(tips) && tv_tips != null){
            tv_tips.setText(tips);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // viewId is read after super.onClick(v) and compared with the exit button id; other clicks
        // do nothing here.
        if(viewId == bt_exit_game_id){
            Activity hostActivity = getHostActivity();
            // Without a host activity the dialog list is left alone, but this dialog is still
            // dismissed and the logout still runs, in that order.
            if(hostActivity != null){
                DialogController.getInstance().removeAllDialog(hostActivity);
            }
            dismiss();

            XhImp.getInstance().logout(getContext());
        }
    }

    /**
     * Does not touch the view itself; the text is applied at the next initView or show().
     */
    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public void show() {
        super.show();
        // Re-applied after super.show() so that tips changed between shows, as
        // DialogManager.showDurationTips does before reusing this dialog, are displayed.
        if(!TextUtils.isEmpty(tips) && tv_tips != null){
            tv_tips.setText(tips);
        }
    }

}
