/*
 * Shows an exit prompt whose layout and view ids are looked up by resource name at runtime.
 * Tapping the image opens the URL from the exit-game bean. The cancel and confirm buttons report
 * to the exit listener held by the SDK manager, and only cancel closes the dialog here.
 */
package com.xh.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.tools.Utils;

public class ExitDialog extends BaseDialog{
    public ExitDialog(Context context) {
        super(context);
    }

    public ImageView xh_iv_exit;

    public ExitGameBean exitGameBean;


    private Button xh_cancel;
    /**
     * Stored so onClick can match the clicked view's id against it.
     */
    private int xh_cancel_id;
    private Button xh_confirm;
    private int xh_confirm_id;


    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        xh_iv_exit = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));


        xh_iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read at tap time, so if initData left it null the tap simply does
                // nothing.
                if (exitGameBean != null) {
                    Utils.loadUrl(exitGameBean.data.url);
                }
            }
        });
        xh_cancel_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_cancel = findViewById(xh_cancel_id);
        xh_cancel.setOnClickListener(this);

        xh_confirm_id = ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
        xh_confirm = findViewById(xh_confirm_id);

        xh_confirm.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        // Shared with the image's click handler through the exitGameBean field.
        exitGameBean = SDKManager.getInstance().getmExitGameBean();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        IExitListener iExitListener = SDKManager.getInstance().getiExitListener();
        // Cancel reports failure with an empty message and then closes the dialog; confirm reports
        // success and leaves the dialog open.
        if (viewId == xh_cancel_id) {
            iExitListener.onFailed("");
            dismisDialog();
        } else if (viewId == xh_confirm_id) {
            iExitListener.onSuccess();
        }
    }


}
