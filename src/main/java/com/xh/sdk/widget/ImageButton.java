/*
 * Builds a compound button from an icon and a title by inflating a layout into itself and looking
 * up both child views by resource name. The setters return this so calls chain, and each setter
 * skips its work when its view was not found.
 */
package com.xh.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;

public class ImageButton extends LinearLayout{
    private View xh_view_image_button;
    private ImageView iv_icon;
    private TextView tv_title;

    public ImageButton(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        // Passing this as root attaches the inflated layout as a child, so the returned view is
        // this layout itself.
        xh_view_image_button = LayoutInflater.from(getContext()).inflate(
                ResourcesUtil.getLayoutId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})), this);
        iv_icon = xh_view_image_button.findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
        tv_title = xh_view_image_button.findViewById(ResourcesUtil.getIdId(getContext(), StringFog.decrypt(new byte[]{}, new byte[]{})));
    }

    public ImageButton setImageUrl(String imageUrl){
        if (!TextUtils.isEmpty(imageUrl)){

        }
        return this;
    }

    public ImageButton setImage(int drawableId){
        if (iv_icon != null){
            iv_icon.setImageResource(drawableId);
        }
        return this;
    }

    public ImageButton setText(String text){
        // Null or empty text leaves the current title unchanged instead of clearing it.
        if (!TextUtils.isEmpty(text) && tv_title != null){
            tv_title.setText(text);
        }
        return this;
    }
}
