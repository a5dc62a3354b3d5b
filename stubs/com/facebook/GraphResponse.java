// Stand-in for the Facebook SDK's Graph response: the answer's body, or why there is none.
package com.facebook;

public class GraphResponse {

    private final Object body;
    private final String error;

    GraphResponse(Object body, String error) {
        this.body = body;
        this.error = error;
    }

    /** Why the request has no answer, or null when it has one. */
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : "body: " + body) + "}";
    }
}
