package com.dallatro.orion.sdk.oversea.network.model;

/**
 * One event log on its way to the collector. The event name is kept for the SDK's own log lines and
 * is not posted.
 */
public class EventModel {

    private String appId;
    private String log;
    private String eventName;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Only appId and log are carried; eventName stays behind. appId has no getter and leaves only
     * through here.
     */
    public RequestModel toRequest() {
        return new RequestModel(appId, log);
    }
}
