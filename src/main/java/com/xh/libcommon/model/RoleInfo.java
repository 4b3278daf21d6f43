/*
 * Describes the player's current role as public string fields with setters, numbers and times
 * included. IPluginLogic passes it to enterGame, createNewRole, roleLevelUp and pay. toString
 * lists all thirteen fields for logs.
 */
package com.xh.libcommon.model;

public class RoleInfo {
    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    /**
     * Level, VIP, balance and fight value are strings. Compared as text, "10" sorts before "9", so
     * a numeric comparison needs parsing first.
     */
    public String role_level;
    /**
     * Creation and level-up times are plain strings. Their unit or format is whatever the game
     * passes in.
     */
    public String role_createtime;
    public String role_leveltime;
    public String role_gender;
    public String role_vip;
    public String role_balance;
    public String role_fightvalue;
    public String role_profession;
    public String role_partyname;

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public void setRole_createtime(String role_createtime) {
        this.role_createtime = role_createtime;
    }

    public void setRole_leveltime(String role_leveltime) {
        this.role_leveltime = role_leveltime;
    }

    public void setRole_gender(String role_gender) {
        this.role_gender = role_gender;
    }

    public void setRole_vip(String role_vip) {
        this.role_vip = role_vip;
    }

    public void setRole_balance(String role_balance) {
        this.role_balance = role_balance;
    }

    public void setRole_fightvalue(String role_fightvalue) {
        this.role_fightvalue = role_fightvalue;
    }

    public void setRole_profession(String role_profession) {
        this.role_profession = role_profession;
    }

    public void setRole_partyname(String role_partyname) {
        this.role_partyname = role_partyname;
    }

    @Override
    public String toString() {
        // Every field is wrapped in quotes, so a null prints as role_vip='null' and looks the same
        // as the text "null".
        return "RoleInfo{"
                + "server_id='" + server_id + "'"
                + ", server_name='" + server_name + "'"
                + ", role_id='" + role_id + "'"
                + ", role_name='" + role_name + "'"
                + ", role_level='" + role_level + "'"
                + ", role_createtime='" + role_createtime + "'"
                + ", role_leveltime='" + role_leveltime + "'"
                + ", role_gender='" + role_gender + "'"
                + ", role_vip='" + role_vip + "'"
                + ", role_balance='" + role_balance + "'"
                + ", role_fightvalue='" + role_fightvalue + "'"
                + ", role_profession='" + role_profession + "'"
                + ", role_partyname='" + role_partyname + "'"
                + "}";
    }
}
