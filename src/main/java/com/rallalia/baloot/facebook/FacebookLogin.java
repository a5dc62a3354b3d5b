/*
 * Runs Facebook login, link sharing and profile lookup, and passes the results to Unity. init must
 * come first: it creates the CallbackManager and registers the login callback and the share
 * dialog's callback on it. onActivityResult feeds activity results into that manager, and that is
 * what fires those callbacks. A successful login becomes a JSON reply sent with
 * UnityPlayer.UnitySendMessage, while cancel and error go out through JavaBridge.backError.
 * fbGetUserInfo asks the Graph API for name and picture, caches them on the sd card under fb_info_
 * plus the user id, and falls back to that cache when the reply has no JSON.
 */
package com.rallalia.baloot.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.login.ILogin;
import com.rallalia.baloot.share.IShare;
import com.rallalia.baloot.utils.Tools;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * fb登录和分享
 */
public class FacebookLogin implements ILogin, IShare {

    private String TAG = ELogType.TAG.getTypeValue();
    /**
     * Created in init, and share calls show on it, so share needs init to have run first.
     */
    private ShareDialog facebookShareDialog = null;

    //此callbackManager将所有回调导入FB系统
    private CallbackManager callbackManager = null;

    /**
     * Does no setup; the SDK callbacks are wired only when init is called.
     */
    public FacebookLogin() {

    }


    /**
     * Both callbacks are registered on one CallbackManager, so a single onActivityResult call
     * routes either a login or a share result to the right listener.
     */
    public void init() {
        callbackManager = CallbackManager.Factory.create();
        //FB登录
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        Log.e(TAG, "fbInit LoginManager onSuccess " + accessToken.getUserId() + "|" + accessToken.getApplicationId());
                        // Success goes straight to fbLoginReturn, which builds and sends the
                        // reply.
                        fbLoginReturn(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "fbInit LoginManager onCancel");
                        // Cancel is reported under FB_LOGIN with code 2000_ and no further text.
                        JavaBridge.backError(EMsgType.FB_LOGIN, ErrorType.ERROR_FB_CANCEL.getMsgType());
                    }

                    @Override
                    public void onError(FacebookException e) {
                        onFbLoginError(e);
                    }
                });
        //FB分享
        facebookShareDialog = new ShareDialog(MainActivity.getInstance());
        facebookShareDialog.registerCallback(
                callbackManager, new FacebookCallback<Sharer.Result>() {
                    // Share outcomes are only logged; nothing is sent back to Unity on success,
                    // cancel or error.
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Log.e(TAG, "facebookShareDialog OnSuccess");
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "facebookShareDialog onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e(TAG, "facebookShareDialog onError");
                    }
                }
        );
    }

    /**
     * fb登录错误处理
     */
    private void onFbLoginError(FacebookException error) {
        Log.e(TAG, "fbInit LoginManager onError: " + error.getMessage());
        // Starts as 2001_ plus the SDK message; when AUTO_TIME reads 0 it becomes 2001_<message>
        // time_error.
        String msgError = ErrorType.ERROR_FB_ERROR.getMsgType() + error.getMessage();
        try {//fb登录出错 提示设置时间
            int autoState = Settings.Global.getInt(MainActivity.getInstance().getContentResolver(), Settings.Global.AUTO_TIME);
            if (autoState <= 0) {
                msgError = msgError + " time_error";
                Log.e(TAG, "时间非自动设置!");
            }
        } catch (Exception e2) {
            // If the setting can't be read, the suffix is skipped and the error is still sent.
            Log.e(TAG, "获取时间状态错误!");
        }
        JavaBridge.backError(EMsgType.FB_LOGIN, msgError);
    }

    /**
     * fb分享
     *
     * @param shareLink 分享内容,链接地址
     */
    @Override
    public void share(String shareLink) {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareLink)).build();
        // When the dialog can't show link content, the request is only logged and the caller gets
        // no reply.
        if (ShareDialog.canShow(shareLinkContent.getClass())) {
            Log.e(TAG, "facebookShareDialog show start");
            facebookShareDialog.show(shareLinkContent);
        } else {
            Log.e(TAG, "facebookShareDialog error canShow = false");
        }
    }

    /**
     * fb登录
     */
    @Override
    public void login() {
        try {
            // A failure here is printed and ignored, so the login request below still runs.
            LoginManager.getInstance().logOut();//先退出再登录
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks for the gaming_profile and gaming_user_picture permissions; the result comes back
        // through onActivityResult to the login callback set up in init.
        LoginManager.getInstance().logInWithReadPermissions(MainActivity.getInstance(), Arrays.asList("gaming_profile", "gaming_user_picture"));
    }

    /**
     * fb登录返回数据
     */
    public void fbLoginReturn(AccessToken accessToken) {
        JSONObject jsonRoot = new JSONObject();
        JSONObject jsonData = new JSONObject();
        String msgType = JavaBridge.getReturnMsgType(EMsgType.FB_LOGIN);
        // No reply is built when getReturnMsgType gives an empty name.
        if (msgType.equals("")) return;
        try {
            jsonRoot.put("returnFunStr", msgType);
            jsonData.put("fbToken", accessToken.getToken());
            // The user id gets a _2 suffix, so 12345 is sent as 12345_2.
            jsonData.put("fbUserId", accessToken.getUserId() + "_2");
            jsonData.put("appId", accessToken.getApplicationId());
            jsonRoot.put("data", jsonData);
            Log.e(TAG, "fbLogin isLoggedIn == true: isLoggedIn " + accessToken.getUserId() + "|" + accessToken.getApplicationId());
            // UnitySendMessage calls the method named receiveCsharpStr on the Unity object named
            // receiveObjStr, passing the JSON text.
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, jsonRoot.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is reported to the same return name with code 2002_.
            JavaBridge.backErrorJson(msgType, ErrorType.ERROR_FB_LOGIN_RETURN_JSON.getMsgType());
        }
    }

    /**
     * 获取fb用户信息
     */
    public void fbGetUserInfo() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token is read on the calling thread; the worker thread only branches on it.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.e(TAG, (accessToken != null ? accessToken.getUserId() : null) + "fbGetUserInfo isLoggedIn = " + isLoggedIn);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isLoggedIn) {
                        Log.e(TAG, "fbGetUserInfo userId = " + accessToken.getUserId());
                        sendGetFbUser(accessToken);
                    } else {
                        // The not-logged-in reply is plain text, returnFunStr followed by |error,
                        // not the JSON shape used on success.
                        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, JavaBridge.returnFunStr + "|" + "error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * fb获取用户信息
     */
    private void sendGetFbUser(final AccessToken accessToken) {
        // When the JSON body is null, the reply is built from the sd card cache instead of the
        // live profile.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject json, GraphResponse response) {
                if (json != null) {
                    getFbUserMsg(json, accessToken);
                } else {
                    unGetFbUserMsg(response, accessToken);
                }
            }
        });
        Bundle parameters = new Bundle();
        // Asks only for id, name and the large picture, whose URL sits under picture.data.url.
        parameters.putString("fields", "id,name,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * 正常获取fb用户信息
     */
    private void getFbUserMsg(JSONObject json, AccessToken accessToken) {
        JSONObject rootJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        Log.e(TAG, "fbGetUserInfo onCompleted = " + json.toString());
        String userId = json.optString("id");//用户唯一标识
        String name = json.optString("name");//用户名称
        JSONObject pictureJson = json.optJSONObject("picture");//picture获取fb用户头像信息
        String photo = pictureJson.optJSONObject("data").optString("url");//头像url
        //存储fb用户信息到sd卡
        Tools.writeSdcard("fb_info_" + accessToken.getUserId(), name + "|" + photo);
        try {
            // returnFunStr comes from JavaBridge's shared field, not from getReturnMsgType as in
            // fbLoginReturn.
            rootJson.put("returnFunStr", JavaBridge.returnFunStr);
            dataJson.put("name", name);
            dataJson.put("photo", photo);
            rootJson.put("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if a put above failed, in which case the JSON holds only the fields added so
        // far.
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, rootJson.toString());
        Log.e(TAG, "fbGetUserInfo fbuserinfo = " + name + "|" + photo);
    }

    /**
     * 特殊情况获取fb用户信息
     */
    private void unGetFbUserMsg(GraphResponse response, AccessToken accessToken) {
        JSONObject rootJson = new JSONObject();
        JSONObject dataJson = new JSONObject();
        if (response != null) {
            Log.e(TAG, "fbGetUserInfo onCompleted statues = " + response.getError());
        }
        Log.e(TAG, "fbGetUserInfo fbuserinfo =========== null");
        // Uses the same key as the write in getFbUserMsg, so it finds what that method stored for
        // this user, if anything.
        String cachedInfo = Tools.readSdcard("fb_info_" + accessToken.getUserId());
        Log.e(TAG, "fbGetUserInfo fbuserinfo read sdcard =========== " + cachedInfo);
        //读取sd卡存储的fb用户信息
        try {
            rootJson.put("returnFunStr", JavaBridge.returnFunStr);
            // dataJson is added before it is filled. The later puts still show in the output because
            // the root holds the same object.
            rootJson.put("data", dataJson);
            // Needs more than two characters and a "|". Splitting with -1 keeps an empty trailing
            // field, so "Ann|" gives name "Ann" and photo "", and fields[1] always exists.
            if (cachedInfo != null && cachedInfo.length() > 2 && cachedInfo.contains("|")) {
                String[] fields = cachedInfo.split("\\|", -1);
                String name = fields[0];
                String photo = fields[1];
                dataJson.put("name", name);
                dataJson.put("photo", photo);
            } else {//读取异常
                // With no usable cache, data carries only the FBPLAYER key with value FBPLAYER |
                // and no name or photo.
                dataJson.put("FBPLAYER", "FBPLAYER |");
            }
            // Sent on both branches; only a JSON failure stops the reply.
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, rootJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * fb获取好友信息
     */
    private void fbGetFriendList() {
        // Friend ids are gathered into a JSON array that is only logged, not sent on.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        // Nothing happens when there is no token or the token has expired.
        if (isLoggedIn) {
            GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                @Override
                public void onCompleted(JSONArray array, GraphResponse response) {
                    Log.e(TAG, "------------getfriendstart------------");
                    try {
                        Log.e(TAG, array.toString());
                        Log.e(TAG, "------------getfriendend------------");
                        java.util.List<String> arrayKeys = new ArrayList<String>();
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json_obj = array.getJSONObject(i);
                                arrayKeys.add(json_obj.getString("id"));
                            }
                        }
                        JSONArray jsonFriends = new JSONArray(arrayKeys);
                        Log.e(TAG, jsonFriends.toString());
                    } catch (Exception e) {

                    }

                }
            });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,picture.type(large)");
            // Asks for up to 5000 friends in this request.
            parameters.putString("limit", "5000");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * fb登录或分享返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before init the manager is null and results are ignored, so the login and share
        // callbacks never fire.
        if (callbackManager != null) {
            try {
                // SDK exceptions are logged and swallowed, so the activity's result handling goes
                // on.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult  Exception");
                e.printStackTrace();
            }
        }
    }

}
