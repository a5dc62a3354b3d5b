/*
 * Talks to the two endpoints in ApiConfig through HttpClient: a blocking GET that returns the
 * config as a JSONObject, and asynchronous POSTs of JSON bodies whose replies are routed by their
 * "code" field. postModel and postJson both go through sendPost, which treats code 0 as success
 * and any other or missing code as failure.
 */
package com.dallatro.orion.sdk.oversea.network;

import android.text.TextUtils;

import com.dallatro.orion.sdk.oversea.core.config.ApiConfig;
import com.dallatro.orion.sdk.oversea.log.OrionLogger;
import com.dallatro.orion.sdk.oversea.network.model.RequestModel;
import com.dallatro.sdk.core.http.HttpClient;
import com.dallatro.sdk.core.http.HttpMethod;
import com.dallatro.sdk.core.http.ResponseListener;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class OrionApi {


    public static JSONObject fetchConfig() {
        StringBuilder builder = new StringBuilder();
        try{
            // The latch turns the asynchronous callback into a blocking call: the calling thread
            // waits at await until onSuccess or onFailure counts it down.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            HttpClient.RequestBuilder get = new HttpClient.RequestBuilder(HttpMethod.GET, ApiConfig.getConfigUrl());
            get.callback(new ResponseListener.Callback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject != null) {
                        // The response is carried out of the callback as text in this builder and
                        // parsed again below; a null body leaves the builder empty.
                        builder.append(jsonObject);
                    }
                    countDownLatch.countDown();

                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    countDownLatch.countDown();
                }
            }).execute();
            countDownLatch.await();
            // An empty builder means a failure or a null response, and both return null, as does
            // any exception while waiting or parsing.
            if (TextUtils.isEmpty(builder)){
                return null;
            }
            return new JSONObject(builder.toString());

        }catch (Exception e){
            OrionLogger.log( e);
        }
        return null;
    }


    public static void postModel(RequestModel model, final ResponseListener listener){
        // A null model returns without calling the listener.
        if (model == null){
            return;
        }
        try{
            String json = model.toJson();
            sendPost(json, 0, listener);
        }catch (Exception e){
            OrionLogger.log(e);
        }
    }



    private static void sendPost(String jsonParam, int timeout, final ResponseListener listener){
        // An empty body is dropped without notifying the listener.
        if (TextUtils.isEmpty(jsonParam)){
            return;
        }
        try{
            HttpClient.RequestBuilder request = new HttpClient.RequestBuilder(HttpMethod.POST, ApiConfig.getPostUrl());
            request.body(jsonParam)
                    .timeout(timeout)
                    .callback(new ResponseListener.Callback() {
                @Override
                public void onFailure(int errCode, String errMsg) {
                    listener.onFailure(errCode, errMsg);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (response == null) {
                        // A null body becomes a failure with code -1, the same code used when the
                        // "code" field is missing.
                        listener.onFailure(-1, "response jsonObject is null.");
                        return;
                    }

                    // A missing "code" defaults to -1, so a reply without it is reported as a
                    // failure with its "msg" text; for example {"msg":"x"} becomes onFailure(-1,
                    // "x").
                    int code = response.optInt("code", -1);
                    if (code == 0) { // success
                        listener.onSuccess(response);
                    } else {    // failed
                        String errMsg = response.optString("msg");
                        listener.onFailure(code, errMsg);
                    }
                }
            }).execute();
        }catch (Exception e){
            OrionLogger.log(e);
        }
    }



    public static void postJson(String jsonParam, final ResponseListener listener){
        sendPost(jsonParam, 0, listener);
    }


}
