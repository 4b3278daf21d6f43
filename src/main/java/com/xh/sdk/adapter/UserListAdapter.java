/*
 * Backs a list of saved accounts. addDatas replaces the adapter's own copy of the users, and
 * getView binds each login name with a delete icon. A tap on that icon removes the user from this
 * list and from SdkUserTable, then tells the listener. The adapter holds its own ArrayList, so
 * later changes to the list passed to addDatas don't show until addDatas is called again.
 */
package com.xh.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史账号列表：每一项可删除（同时从本地账号表中删除）
 */
public class UserListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Copy of the rows owned by this adapter; getCount, getItem, getView and deleteUser all read
     * this list.
     */
    private final List<SdkUser> data = new ArrayList<>();
    private DeleteUserListener deleteUserListener;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    public void addDatas(List<SdkUser> users) {
        // Clearing first means a null argument empties the list instead of keeping the old rows.
        data.clear();
        if (users != null) {
            data.addAll(users);
        }
        notifyDataSetChanged();
    }

    public void setDeleteUserListener(DeleteUserListener deleteUserListener) {
        this.deleteUserListener = deleteUserListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, such as -1 or size(), give null instead of throwing.
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: the layout and its two views are looked up only when a row is first
        // inflated; recycled rows take the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, StringFog.decrypt(new byte[]{}, new byte[]{})), parent, false);
            holder = new ViewHolder();
            holder.userName = convertView.findViewById(ResourcesUtil.getIdId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            holder.delete = convertView.findViewById(ResourcesUtil.getIdId(context, StringFog.decrypt(new byte[]{}, new byte[]{})));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.userName.setText(data.get(position).loginName);
        // A new listener is set on every bind, so on a recycled row the icon deletes the position
        // the row now shows, not the one it was inflated for.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteUser(position);
            }
        });
        return convertView;
    }

    private void deleteUser(int position) {
        // Ignores a stale position, for example a second tap after the list has shrunk.
        if (position < 0 || position >= data.size()) {
            return;
        }
        // Removes the user from memory, then from the database, then refreshes. The listener gets
        // the old index, which now holds the next user, or equals size() if the last row was
        // removed.
        SdkUser sdkUser = data.remove(position);
        SdkUserTable.getInstance(context).delete(sdkUser);
        notifyDataSetChanged();
        if (deleteUserListener != null) {
            deleteUserListener.onDelete(position);
        }
    }

    static class ViewHolder {
        TextView userName;
        ImageView delete;
    }

    public interface DeleteUserListener {
        void onDelete(int pos);
    }
}
