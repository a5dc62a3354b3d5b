/*
 * Sends HTTP requests to a server root chosen at runtime and returns response bodies as strings.
 * GET requests read the whole body, and on any exception they fall back to a recursive retry
 * helper, so callers get either a body or an empty string. POST requests send a JSON object's
 * entries as multipart form fields through HttpPostFormUtil. A helper URL-encodes values so
 * callers can append them to query strings.
 */
package com.rallalia.baloot.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpAllUtil {

    // 默认超时
    private static final int DEFAULT_CONNECT_TIMEOUT = 3000;

    // 默认读取超时
    private static final int DEFAULT_READ_TIMEOUT = 10000;



    //获取配置的URL根路径
    public static String getHttpUrlRoot() {
        String server = System.getProperty("baloot.server");//本机测试服务器
        if (server != null && !server.isEmpty()) return server.endsWith("/") ? server : server + "/";
        if (Tools.isRelease()) {//正式版
            return "https://api.app.example/";
        } else {
            return "https://api-test.app.example/";
        }
    }



    //GET请求
    public static String httpGet(String url) {
        String response = "";

        // The url argument is a path relative to the root, appended as given. Callers encode query
        // values first, for example with getEncodeValue.
        String addrString = getHttpUrlRoot() + url;
        try {
            System.out.println(addrString);
            URL address = new URL(addrString);
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);

            connection.connect();

            // getInputStream throws for HTTP error statuses (400 and above), so those responses
            // also fall into the retry path.
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            response = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure this retries up to 5 times and returns the retry's result.
            response = httpGetTry(url, 5);
        }

        return response;
    }


    public static String httpGetTry(String url, int times) {
        // times is the number of attempts left. For example, httpGetTry(url, 2) tries, then on
        // failure calls httpGetTry(url, 1), which tries again and then reaches httpGetTry(url, 0),
        // which returns "". So exactly `times` attempts are made, and "" means all of them failed.
        if (times <= 0) {
            return "";
        }
        int remainingTimes = times - 1;
        String response = "";

        String addrString = getHttpUrlRoot() + url;
        try {
            System.out.println(addrString);
            URL address = new URL(addrString);
            HttpURLConnection connection = (HttpURLConnection) address.openConnection();
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);

            connection.connect();

            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            response = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // A later successful attempt reaches the caller through the recursive result.
            response = httpGetTry(url, remainingTimes);
        }

        return response;
    }


    //POST请求
    public static String httpPost(String url, JSONObject object) {
        try {
            HashMap<String, String> textParams = new HashMap<String, String>();
            // textParams is empty here, so every field comes from the JSON object's keys below.
            HttpPostFormUtil multipart = new HttpPostFormUtil(getHttpUrlRoot() + url, "utf-8",
                    textParams);

            if (object != null) {
                Iterator<String> iterator = object.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each JSON key becomes one form field, with its value read through getString.
                    multipart.addFormField(key, object.getString(key));
                }
            }
            // The server response is only printed. This method returns "" whether the post
            // succeeds or throws.
            String response = multipart.finish();

            System.out.println(response);
        } catch (Exception e) {
        }
        return "";
    }

    public static String httpPost(String url) {
        return httpPost(url, null);
    }


    /**
     * Uses form encoding, so "a b&c" becomes "a+b%26c". It returns "" only if the UTF-8 charset is
     * rejected.
     */
    public static String getEncodeValue(String value){
        String encode_value="";
        try {
            encode_value=URLEncoder.encode(value,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode_value;
    }
}
