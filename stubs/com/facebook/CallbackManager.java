// Stand-in for the Facebook SDK's callback manager: turns the login and share screens' activity
// results into calls on the callbacks LoginManager and ShareDialog registered.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

public class CallbackManager {

    private FacebookCallback<LoginResult> loginCallback;
    private FacebookCallback<Sharer.Result> shareCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private CallbackManager() {
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public void registerShareCallback(FacebookCallback<Sharer.Result> callback) {
        shareCallback = callback;
    }

    /**
     * Returns true when the request code belongs to login or share and a callback for it is
     * registered. An "error" extra always means onError.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LoginManager.REQUEST_CODE && loginCallback != null) {
            onLoginResult(resultCode, data);
            return true;
        }
        if (requestCode == ShareDialog.REQUEST_CODE && shareCallback != null) {
            String error = extra(data, "error");
            if (error != null) {
                shareCallback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                shareCallback.onSuccess(new Sharer.Result());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                shareCallback.onCancel();
            } else {
                shareCallback.onError(new FacebookException("unexpected share result code " + resultCode));
            }
            return true;
        }
        return false;
    }

    private void onLoginResult(int resultCode, Intent data) {
        String error = extra(data, "error");
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onError(new FacebookException("unexpected login result code " + resultCode));
            return;
        }
        String token = extra(data, "token");
        String userId = extra(data, "userId");
        String appId = extra(data, "appId");
        if (isEmpty(token) || isEmpty(userId) || isEmpty(appId)) {
            loginCallback.onError(new FacebookException("login result lacks token, userId or appId"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, appId, userId);
        // Name and picture are kept on the token here, though the Facebook SDK's AccessToken does
        // not carry them, and GraphRequest answers /me from them.
        accessToken.name = extra(data, "name");
        accessToken.picture = extra(data, "picture");
        AccessToken.setCurrentAccessToken(accessToken);
        loginCallback.onSuccess(new LoginResult(accessToken));
    }

    private static String extra(Intent data, String key) {
        return data == null ? null : data.getStringExtra(key);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
