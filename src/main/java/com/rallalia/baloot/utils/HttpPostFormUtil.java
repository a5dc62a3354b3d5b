/*
 * Builds and sends a multipart/form-data POST of text fields and returns the reply body as a
 * string. Fields come from the constructor map and from addFormField, kept in insertion order by a
 * LinkedHashMap. A repeated name replaces the earlier value in its original position. finish does
 * all the work in one call: it assembles the body, opens the connection, writes the body and reads
 * the reply. It throws IOException on a network failure or a status outside 2xx.
 */
package com.rallalia.baloot.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 表单提交
 */
public class HttpPostFormUtil {
    private static final String LINE_FEED = "\r\n";
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;

    private final String url;
    private final String charset;
    private final String boundary;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public HttpPostFormUtil(String url, String charset, Map<String, String> textParams) {
        this.url = url;
        this.charset = charset;
        // The boundary must not appear inside any field text. The timestamp makes it differ
        // between instances created in different milliseconds.
        this.boundary = "----FormBoundary" + System.currentTimeMillis();
        if (textParams != null) {
            fields.putAll(textParams);
        }
    }

    public void addFormField(String name, String value) {
        fields.put(name, value);
    }

    // 发送表单并返回回复内容
    public String finish() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.append("--").append(boundary).append(LINE_FEED);
            // The field name is inserted between quotes exactly as given.
            body.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"").append(LINE_FEED);
            body.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
            body.append(LINE_FEED);
            body.append(field.getValue()).append(LINE_FEED);
        }
        // The closing boundary has two trailing dashes. For one field a=1 with boundary B, the
        // body is: --B, the Content-Disposition line, the Content-Type line, a blank line, 1, then
        // --B--.
        body.append("--").append(boundary).append("--").append(LINE_FEED);
        // The same charset encodes the body and is declared per part, so the server decodes the
        // text the way it was written.
        byte[] bytes = body.toString().getBytes(charset);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The byte length is known in advance, so the body is streamed with a fixed
            // Content-Length.
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int code = connection.getResponseCode();
            // Any status below 200 or from 300 up ends in an IOException instead of a body.
            if (code < 200 || code >= 300) {
                throw new IOException("Server returned status: " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            in.close();
            // The reply is decoded with the request's charset, whatever the server declares.
            return reply.toString(charset);
        } finally {
            // disconnect runs on both the return path and the exception path.
            connection.disconnect();
        }
    }
}
