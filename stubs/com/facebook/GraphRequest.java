// Stand-in for the Facebook SDK's Graph request: answers /me from the profile the login result
// carried and /me/friends with an empty list, on a background thread.
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String TAG = "GraphRequest";

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback meCallback;
    private final GraphJSONArrayCallback friendsCallback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback meCallback,
                         GraphJSONArrayCallback friendsCallback) {
        this.accessToken = accessToken;
        this.meCallback = meCallback;
        this.friendsCallback = friendsCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i(TAG, (meCallback != null ? "/me" : "/me/friends") + " fields="
                + (parameters != null ? parameters.getString("fields") : null));
        // No network request is made, and the callback runs on this new thread rather than on the
        // main thread, where the Facebook SDK delivers executeAsync results.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (meCallback != null) {
                    answerMe();
                } else if (friendsCallback != null) {
                    answerFriends();
                }
            }
        }, TAG).start();
    }

    private void answerMe() {
        if (accessToken == null) {
            meCallback.onCompleted(null, new GraphResponse(null, "no access token"));
            return;
        }
        // Here /me fails unless the login result carried both a name and a picture, while the
        // Facebook SDK fetches the profile from the Graph API.
        if (accessToken.name == null || accessToken.picture == null) {
            meCallback.onCompleted(null, new GraphResponse(null, "no profile in the login result"));
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject()
                    .put("id", accessToken.getUserId())
                    .put("name", accessToken.name)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", accessToken.picture)));
        } catch (JSONException e) {
            meCallback.onCompleted(null, new GraphResponse(null, e.toString()));
            return;
        }
        meCallback.onCompleted(json, new GraphResponse(json, null));
    }

    private void answerFriends() {
        if (accessToken == null) {
            friendsCallback.onCompleted(null, new GraphResponse(null, "no access token"));
            return;
        }
        JSONArray friends = new JSONArray();
        friendsCallback.onCompleted(friends, new GraphResponse(friends, null));
    }
}
