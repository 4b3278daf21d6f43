/*
 * Holds one user's account record as twelve public string fields, with a getter and setter for
 * each, and converts the record to and from JSON text. toJson writes every field under a key
 * obtained from StringFog.decrypt, turning null or empty values into "", and returns the
 * serialized text. parseUinfo builds a fresh instance and copies only the keys present in its
 * input. toString joins decoded labels with the raw field values. The fields are public, so
 * callers can change state without going through the accessors.
 */
package com.xh.channel.bean;

import android.text.TextUtils;

import com.xh.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class Uinfo {

    /**
     * Fields start as null and carry no validation; toJson writes a null field as "", while
     * toString prints it as the text null.
     */
    public String uid;
    public String uname;
    public String vname;
    public String password;
    public String bind_info;
    public String wechat;
    public String birth;
    public String mobile;
    public String pid;
    public String gid;
    public String mid;
    public String p_mid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getVname() {
        return vname;
    }
    public void setVname(String vname) {
        this.vname = vname;
    }

    public String getBind_info() {
        return bind_info;
    }

    public void setBind_info(String bind_info) {
        this.bind_info = bind_info;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getP_mid() {
        return p_mid;
    }

    public void setP_mid(String p_mid) {
        this.p_mid = p_mid;
    }


    /**
     * Always emits all twelve keys, because TextUtils.isEmpty treats null and "" alike and each is
     * replaced by "". For example, with uid "1001" and nothing else set, the result maps the uid
     * key to "1001" and the eleven other keys to "".
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The "" fallback matters because JSONObject.put with a null value removes the key
            // instead of storing it, which would make the key set depend on which fields were set;
            // each key is decoded afresh on every call.
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(uid) ? "" : uid);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(uname) ? "" : uname);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(vname) ? "" : vname);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(bind_info) ? "" : bind_info);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(wechat) ? "" : wechat);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(birth) ? "" : birth);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(mobile) ? "" : mobile);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(password) ? "" : password);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(pid) ? "" : pid);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(gid) ? "" : gid);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(mid) ? "" : mid);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(p_mid) ? "" : p_mid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

 /**
  * Ignores the receiver's own fields and fills a new Uinfo instead. A key absent from the input
  * leaves that field null, so a round trip through toJson and back turns unset fields into ""
  * rather than null.
  */
 public Uinfo parseUinfo(String json) {
        Uinfo mUinfo=new Uinfo();
        try {
            // Text that is not a valid JSON object throws here, which skips every field and leads
            // to the null return in the catch.
            JSONObject jsonObject = new JSONObject(json);
            // Each has check guards the following getString, which throws for a missing key and
            // would abandon the whole parse; getString also converts non-string values, so a
            // number 5 becomes "5".
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String uid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setUid(uid);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String uname = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setUname(uname);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String vname = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setVname(vname);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String bind_info = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setBind_info(bind_info);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String wechat = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setWechat(wechat);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String birth = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setBirth(birth);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String mobile = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setMobile(mobile);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String password = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setPassword(password);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String pid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setPid(pid);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String gid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setGid(gid);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String mid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setMid(mid);
            }
            if (jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))) {
                String p_mid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                mUinfo.setP_mid(p_mid);
            }
            // Reached only when the text parsed and every present key could be read.
            return mUinfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public String toString() {
        // Each value is preceded by a decoded label and followed by a single quote, with a closing
        // brace at the end. String concatenation prints null fields as null. The field order
        // differs from toJson, with password third here.
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + uid + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + uname + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + password + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + vname + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + bind_info + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + wechat + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + birth + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + mobile + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + pid + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + gid + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + mid + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + p_mid + '\'' +
                '}';
    }
}
