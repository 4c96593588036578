/*
 * Mutable holder for a message, a status string and a list of SettingsOption entries. Each
 * accessor reads or assigns its field directly, and the list is stored by reference, not copied.
 */
package com.garvivex.models.Settings;

import java.util.ArrayList;

public class SettingsOptionsObject {
    private String msg, status;
    private ArrayList<SettingsOption> setting_list;

    public String getMsg() {
        return msg;
    }

    public ArrayList<SettingsOption> getSetting_list() {
        return setting_list;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSetting_list(ArrayList<SettingsOption> setting_list) {
        this.setting_list = setting_list;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
