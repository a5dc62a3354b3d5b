/*
 * Plain holder for one shown notification: its message text, notification id and extra data, each
 * empty or 0 until set.
 */
package com.rallalia.baloot.services;

/**
 * 已显示的推送记录
 */
public class PushStructure {
    private String message = "";
    private int notifyId = 0;
    private String extraData = "";

    public void setMessage(String message) {
        this.message = message;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
