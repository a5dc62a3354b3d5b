package com.dallatro.sdk.core.http;

import org.json.JSONObject;

/**
 * Outcome of one request: the reply's body as JSON, or a failure with the HTTP code (-1 when
 * there was none) and a message. Exactly one of the two is called, on the request's own thread.
 */
public interface ResponseListener {

    void onSuccess(JSONObject response);

    /**
     * code is -1 when no status arrived. For a non-2xx reply, message reads like "HTTP 404 Not
     * Found".
     */
    void onFailure(int code, String message);

    /**
     * The form a request's callback is written in: new ResponseListener.Callback() {...}.
     */
    interface Callback extends ResponseListener {
    }
}
