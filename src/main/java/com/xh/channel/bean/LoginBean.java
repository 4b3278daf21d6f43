/*
 * Reply to a login request, with code and msg from BaseBean. Its data carries the access token,
 * the encrypted uinfo string, the channel ids mid and p_mid, bind info, partner data, popup
 * settings and a ball URL. getUinfoJson decrypts uinfo with the channel's game key.
 * SDKManager.setLoginBean parses that result into Uinfo, saves the token and merges mid and p_mid
 * into the stored channel ids.
 */
package com.xh.channel.bean;

import com.xh.sdk.StringFog;
import com.xh.sdk.bean.BaseBean;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;

import java.util.List;

public class LoginBean extends BaseBean{

    public DataBean data;

    @Override
    public String toString() {
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + data
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + code
                + StringFog.decrypt(new byte[]{}, new byte[]{}) + msg + "'}";
    }

    public static class DataBean {

        public String access_token;
        /**
         * Stays encrypted in this bean; read it through getUinfoJson.
         */
        public String uinfo;
        /**
         * When non-empty, these two values replace the mid and p_mid from uinfo in
         * SDKManager.updateChannelIds.
         */
        public String mid;
        public String p_mid;
        public boolean device;
        public int type;
        public String p_uid;
        /**
         * Declared with a wildcard, so the element type of the bind entries is not fixed here.
         */
        public List<?> bind_info;

        public PartnerData partner_data;
        public boolean is_reg;
        public PopupBean popup;
        public BallBean ball;

        /**
         * Decrypts again on every call and keeps no cached result, using the key ChannelConfig
         * returns at that moment.
         */
        public String getUinfoJson() {
            return EncryptUtils.decodeString(uinfo, ChannelConfig.getXhGameKey());
        }

        /**
         * Prints uinfo in its encrypted form, not the decoded JSON.
         */
        @Override
        public String toString() {
            return StringFog.decrypt(new byte[]{}, new byte[]{}) + access_token + "'"
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + device
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + uinfo + "'"
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + p_uid + "'"
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + p_mid + "'"
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + mid + "'"
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + type
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + bind_info
                    + StringFog.decrypt(new byte[]{}, new byte[]{}) + partner_data + "}";
        }
        public static class PopupBean {

            public int popup_type;
            public String popup_url;
            public String redirect_url;
            public int close;
            public int delay_time;
        }

        public static class BallBean {

            public String url;
        }

        /**
         * A non-static inner class of DataBean, so an instance needs an enclosing DataBean.
         * is_adult, fatigue_state, pay_lead and pay_class are plain ints that this code never
         * reads.
         */
        public class PartnerData {

            public String access_token;
            public String game_id;
            public int is_adult;
            public String user_id;
            public String user_name;
            public int fatigue_state;
            public int pay_lead;
            public int pay_class;

            @Override
            public String toString() {
                return StringFog.decrypt(new byte[]{}, new byte[]{}) + access_token + "'"
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + game_id + "'"
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + is_adult
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + user_id + "'"
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + user_name + "'"
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + fatigue_state
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + pay_lead
                        + StringFog.decrypt(new byte[]{}, new byte[]{}) + pay_class + "}";
            }
        }

    }
}
