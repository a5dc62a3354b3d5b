/*
 * Enumerates the built-in event kinds, each bound to the wire name given to its constructor;
 * getTag prefixes that name with '#', and isKnownEvent tests a raw string against every wire name.
 */
package com.dallatro.orion.sdk.oversea.core.constant;

import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.log.OrionLogger;

public enum EventType {
    APP_START("appStart"),
    REGISTER("register"),
    LOGIN("login"),
    LOGOUT("logout"),
    INFULL_REQUEST("infullReq"),
    INFULL_SUCCESS("infullSuccess"),
    INFULL_CANCEL("infullCancel"),
    APP_EXIT("exit"),
    HEARTBEAT("heartbeat"),
    BIND_PHONE("bindPhone"),
    USER_SET("userSet"),
    SWITCH_IN("switchIn"),
    SWITCH_OUT("switchOut");
    String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }

    public String getTag() {
        return "#" + this.eventName;
    }

    /**
     * Compares wire names exactly in a linear scan over values(). Null or empty input returns
     * false before the loop, and any exception is logged and also yields false.
     */
    public static boolean isKnownEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        try {
            for (EventType eventType : values()) {
                if (eventType.eventName.equals(eventName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            OrionLogger.logException(e);
            return false;
        }
    }
}
