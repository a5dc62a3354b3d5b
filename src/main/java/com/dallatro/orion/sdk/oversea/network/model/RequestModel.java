package com.dallatro.orion.sdk.oversea.network.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body posted to the collector: {"appId":..,"log":..}, the log being the event's JSON text.
 */
public class RequestModel {

    private final String appId;
    private final String log;

    public RequestModel(String appId, String log) {
        this.appId = appId;
        this.log = log;
    }

    public String toJson() throws JSONException {
        // JSONObject.put with a null value drops the key. A field never set is therefore left out
        // of the body.
        return new JSONObject().put("appId", appId).put("log", log).toString();
    }
}
