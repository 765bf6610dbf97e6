/*
 * Gson model for a trigger-configuration reply: "enable" maps to the flag by field name, while
 * "trigger" and "event_watch" fill the two lists. Keys absent from the JSON leave the lists null
 * and the flag false.
 */
package com.pririzo.tracklib.network;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class YHEventTriggerResponse {
    protected boolean enable;
    @SerializedName("trigger")
    List<YHEventTriggerData> triggerList;

    @SerializedName("event_watch")
    List<String> watchList;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public List<YHEventTriggerData> getTriggerList() {
        return triggerList;
    }

    public void setTriggerList(List<YHEventTriggerData> triggerList) {
        this.triggerList = triggerList;
    }

    public List<String> getWatchList() {
        return watchList;
    }

    public void setWatchList(List<String> watchList) {
        this.watchList = watchList;
    }
}
