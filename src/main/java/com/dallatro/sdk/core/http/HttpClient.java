/*
 * Sends one JSON request per execute call over HttpURLConnection and reports the outcome to an
 * optional callback. A RequestBuilder collects method, URL, body, timeout and callback; execute
 * starts a thread that runs perform, which opens the connection, writes the body for POST, parses
 * a 2xx reply as a JSONObject and then calls back. The builder's fields are read on that new
 * thread, so they must be set before execute.
 */
package com.dallatro.sdk.core.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Minimal JSON-over-HTTP client. Each request runs on a new thread of its own and calls back from
 * that thread, never from the main looper, so a caller may block on the result.
 */
public class HttpClient {

    private static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    public static class RequestBuilder {
        private final HttpMethod method;
        private final String url;
        private String body;
        /**
         * Stays 0 unless set, and perform turns 0 or less into DEFAULT_TIMEOUT_MS.
         */
        private int timeout;
        /**
         * May stay null; the request is still sent, but the outcome is dropped.
         */
        private ResponseListener.Callback callback;

        public RequestBuilder(HttpMethod method, String url) {
            this.method = method;
            this.url = url;
        }

        /**
         * JSON text sent as the body of a POST.
         */
        public RequestBuilder body(String body) {
            this.body = body;
            return this;
        }

        /**
         * Connect and read timeout in milliseconds; 0 or less means the default of 10 s.
         */
        public RequestBuilder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public RequestBuilder callback(ResponseListener.Callback callback) {
            this.callback = callback;
            return this;
        }

        public void execute() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    perform(RequestBuilder.this);
                }
            }, "orionHttp");
            // Daemon, so a request still waiting on the network does not keep the JVM from
            // exiting.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * A 2xx reply whose body parses as a JSONObject goes to onSuccess; anything else goes to
     * onFailure once.
     */
    private static void perform(RequestBuilder request) {
        // Stays -1 when no status was read, such as after a connect failure, and is passed to
        // onFailure as is.
        int code = -1;
        JSONObject response = null;
        String error = null;
        HttpURLConnection conn = null;
        try {
            // Example: timeout(0) or timeout(-5) gives 10000 ms, used for both connecting and
            // reading.
            int timeout = request.timeout > 0 ? request.timeout : DEFAULT_TIMEOUT_MS;
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(request.method.name());
            conn.setRequestProperty("Accept", "application/json");
            if (request.method == HttpMethod.POST) {
                // A null body goes out as an empty POST with length 0.
                byte[] body = (request.body == null ? "" : request.body).getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Fixed-length streaming sends Content-Length and keeps the connection from
                // buffering the whole body.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Blocks until the status line arrives or the read timeout fires.
            code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                error = "HTTP " + code + " " + conn.getResponseMessage();
            } else {
                // A 2xx body that isn't a JSON object throws here, so onFailure gets the real
                // status, such as 200, with the parse error as message.
                response = new JSONObject(readAll(conn.getInputStream()));
            }
        } catch (Exception e) {
            // A bad URL, a timeout or unparsable JSON all become the error text, while code keeps
            // any status already read.
            error = String.valueOf(e);
        } finally {
            if (conn != null) {
                // Runs on every path, so the connection is released before the callback is called.
                conn.disconnect();
            }
        }
        if (request.callback == null) {
            return;
        }
        // Success is decided by whether a response was parsed, so exactly one of the two callbacks
        // runs.
        if (response != null) {
            request.callback.onSuccess(response);
        } else {
            request.callback.onFailure(code, error);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // try-with-resources closes the passed stream even when reading fails.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        }
    }
}
