/*
 * Sends the current role info and an action label to the server and logs the outcome. The caller
 * must set roleInfo and roleAction before initDatas runs. initDatas serializes the role to JSON,
 * URL-encodes it, adds the token and the action, passes everything through addChannelCommonParams
 * and sets the endpoint. loadDatas then posts the request. Every reply path only writes a log line
 * with the action and the role.
 */
package com.xh.channel.model;

import com.xh.channel.SDKManager;
import com.xh.channel.constants.SDKConstants;
import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.alibaba.fastjson.JSON;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.xutils.BaseViewModel;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * desc : 提交渠道角色信息
 */
public class CommitRoleInfoViewModel extends BaseViewModel<BaseBean> {
    /**
     * It is read in initDatas and again in every callback's log line, so it must stay set until
     * the reply arrives.
     */
    private RoleInfo roleInfo;
    private String roleAction;

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public String getRoleAction() {
        return roleAction;
    }

    public void setRoleAction(String roleAction) {
        this.roleAction = roleAction;
    }

    @Override
    public void onSuccess(BaseBean response) {
        // Only the log prefix can differ between the two branches, and nothing else reacts to the
        // code.
        if(response.code==SDKConstants.Codes.success){
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleAction + " " + getRoleInfo().toString());
        }else{
            LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleAction + " " + getRoleInfo().toString());
        }
    }

    @Override
    public void onError(String response) {
        LogUtil.openLog(StringFog.decrypt(new byte[]{}, new byte[]{}) + roleAction + " " + getRoleInfo().toString());
    }

    @Override
    public void initDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        // The role is turned into JSON with fastjson and then URL-encoded with the platform
        // default charset, because the one-argument URLEncoder.encode is used.
        params.put(ROLE_INFO, URLEncoder.encode(JSON.toJSONString(getRoleInfo())));
        params.put(ACTION, getRoleAction());

        HashMap<String, String> allParams = addChannelCommonParams(params);

        addParams(allParams);
        setUrlNotHost(StringFog.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void loadDatas() {
        post(this);
    }
}
