/*
 * Holds one user's account fields as strings and converts them to and from JSON text. toJson
 * writes seven of the fields into a JSONObject, parseUinfo reads six optional keys from a JSON
 * string into a new instance, and toString lists seven fields as labelled text. Every JSON key and
 * label comes from a StringFog.decrypt call made each time a method runs. The fields themselves
 * are the only state.
 */
package com.xh.sdk.bean;

import android.text.TextUtils;

import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

public class Uinfo {
    /**
     * The fields are public and also have getters and setters, so both routes change the same
     * value; every field starts as null.
     */
    public String  uid;
    public String  uname;
    public String  password;
    public String  vname;
    public String  bind_info;
    public String  wechat;
    public String  birth;
    public String  mobile;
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
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }

    /**
     * Writes uname, vname, bind_info, wechat, birth, mobile and password, but not uid. A null or
     * empty value is written as "", so a null wechat still produces its key with an empty string
     * instead of being left out.
     */
    public String toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(uname) ? "":uname);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(vname) ? "":vname);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(bind_info) ? "":bind_info);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(wechat) ? "":wechat);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(birth) ? "":birth);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(mobile) ? "" : mobile);
            jsonObject.put(StringFog.decrypt(new byte[]{}, new byte[]{}), TextUtils.isEmpty(password) ? "":password);
        } catch (JSONException e) {
            // A JSONException skips the puts after it and is only logged; the method still returns
            // the text of the keys added before the failure.
            LogUtil.breadcrumb(StringFog.decrypt(new byte[]{}, new byte[]{}),StringFog.decrypt(new byte[]{}, new byte[]{})+e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * Builds and returns a new Uinfo from str and leaves this instance unchanged. It reads uid,
     * uname, vname, wechat, birth and password, so bind_info and mobile stay null in the result.
     */
    public Uinfo parseUinfo (String str){
        Uinfo uinfo = new Uinfo();
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(str);
            // Each key is optional: if it is absent, the field keeps its null default and parsing
            // goes on.
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String uid = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setUid(uid);
            }
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String uname = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setUname(uname);
            }
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String vname = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setVname(vname);
            }
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String wechat = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setWechat(wechat);
            }
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String birth = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setBirth(birth);
            }
            if(jsonObject.has(StringFog.decrypt(new byte[]{}, new byte[]{}))){
                String password = jsonObject.getString(StringFog.decrypt(new byte[]{}, new byte[]{}));
                uinfo.setPassword(password);
            }
            return uinfo;
        }catch (JSONException e){
            // Malformed JSON, or a value that getString cannot return, discards every field read
            // so far and returns null, so callers must check the result.
            return null;
        }
    }

    @Override
    public String toString() {
        // Joins labelled uname, password, vname, bind_info, wechat, birth and mobile, each
        // followed by a quote, and leaves out uid. String concatenation turns a null field into
        // the text null.
        return StringFog.decrypt(new byte[]{}, new byte[]{}) + uname + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + password + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + vname + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + bind_info + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + wechat + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + birth + '\'' +
                StringFog.decrypt(new byte[]{}, new byte[]{}) + mobile + '\''+
                '}';
    }

}
