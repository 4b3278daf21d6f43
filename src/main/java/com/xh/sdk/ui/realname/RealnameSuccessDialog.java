/*
 * Displays the verified name and ID number after a successful real-name check, with an OK button
 * that closes every dialog and then this one. The caller sets the name and ID before showing it,
 * because initView copies them into the text views once.
 */
package com.xh.sdk.ui.realname;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.ThrottleUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.dialog.BaseDialog;

public class RealnameSuccessDialog extends BaseDialog {

    private String name;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealnameSuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    protected void initView() {
        TextView realName = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        // Each view lookup is null-checked, so a layout without one of these ids just leaves that
        // part out.
        if (realName != null) {
            realName.setText(name);
        }
        TextView idNumber = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (idNumber != null) {
            idNumber.setText(id);
        }
        Button btOk = findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        if (btOk != null) {
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing all dialogs first and then this one also fires any dismiss listener
                    // the caller attached.
                    exitAllDialog();
                    dismiss();
                }
            });
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the throttle check runs here; the OK button uses its own listener set in initView.
        if (ThrottleUtil.shouldThrottle(viewId + "")) {
            return;
        }

    }
}
