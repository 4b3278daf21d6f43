/*
 * Feeds a list of payment-method entries into list rows that each show an icon and a label.
 * setData appends entries, and getView reuses rows through a ViewHolder kept in the row's tag. It
 * picks the icon and text by matching the entry id against known PayType values. Unknown ids get a
 * fallback icon and the entry's own name.
 */
package com.xh.sdk.ui.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.PayListBean;
import com.xh.sdk.constants.PayType;

import java.util.ArrayList;
import java.util.List;

public class PayListAdapter extends BaseAdapter {
    public Context context;
    public List<PayListBean.DataBean> data = new ArrayList<>();

    public PayListAdapter(Context context){
        this.context = context;
    }

    public List<PayListBean.DataBean> getData() {
        return data;
    }

    /**
     * Null or empty input leaves the list and views unchanged. Otherwise entries are appended, not
     * replaced, so passing the same list twice shows each method twice.
     */
    public void setData(List<PayListBean.DataBean> data) {
        if (data == null || data.isEmpty()){
            return;
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context the row is not built, and convertView is returned as given, which may
        // be null.
        if (context == null) {
            return convertView;
        }
        ViewHolder holder;
        // A new row is inflated and its views looked up once. Layout and view ids are resolved by
        // name at runtime through ResourcesUtil.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, StringFog.decrypt(new byte[]{}, new byte[]{})), parent, false);
            holder = new ViewHolder();
            holder.payName = convertView.findViewById(ResourcesUtil.getIdId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payIcon = convertView.findViewById(ResourcesUtil.getIdId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder stored in its tag.
            holder = (ViewHolder) convertView.getTag();
        }
        // The first PayType whose code matches the id wins.
        if (data.get(position).id == PayType.ALIPAY_APP.getType()) {
            holder.payIcon.setImageResource(ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payName.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (data.get(position).id == PayType.WEIXIN_H5.getType()) {
            holder.payIcon.setImageResource(ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payName.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (data.get(position).id == PayType.WEIXIN_GONZHONGHAO.getType()) {
            holder.payIcon.setImageResource(ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payName.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else if (data.get(position).id == PayType.XHY_PAY.getType()) {
            holder.payIcon.setImageResource(ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payName.setText(StringFog.decrypt(new byte[]{}, new byte[]{}));
        } else {
            // For unmatched ids the label comes from the entry's name, unlike the fixed labels
            // above.
            holder.payIcon.setImageResource(ResourcesUtil.getDrawableId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.payName.setText(getData().get(position).name);
        }
        return convertView;
    }

    /**
     * Caches the row's two views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView payIcon;
        TextView payName;
    }
}
