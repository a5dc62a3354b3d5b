/*
 * Holds two pieces of push-notification state for the Unity side: the Firebase Cloud Messaging
 * registration token and the parameters carried by a tapped notification. initMessage requests the
 * token asynchronously and stores it through flashPushToken, so getPushToken returns an empty
 * string until that callback succeeds. checkNotificationClick copies the notificationData extra of
 * the main activity's intent into launchParams, and getAppLaunchParams later hands those
 * parameters to Unity once and clears them, so the check must run first for anything to be
 * delivered.
 */
package com.rallalia.baloot.utils;

import android.content.Intent;
import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送工具类
 */

public class PushNotificationUtil {
    //LogCat 过滤使用
    private static String TAG = ELogType.TAG.getTypeValue();

    /**
     * Set by checkNotificationClick and reset to null by getAppLaunchParams after sending; null
     * means no pending notification parameters.
     */
    private static JSONObject launchParams = null;
    private static String pushToken = "";


    public static String getPushToken() {
        return pushToken;
    }

    public static void initMessage() {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // On failure the previous token is kept and only a warning is logged.
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            flashPushToken(token);
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * 检测推送点击参数
     */
    public static void checkNotificationClick() {
        Intent intent = MainActivity.getInstance().getIntent();
        String notificationData = intent.getStringExtra("notificationData");

        Log.e("UnityNotificationData", "notificationData->" + notificationData);

        // Null or empty extras are skipped; the extra is overwritten with an empty string
        // afterwards, so a later call on the same intent does not deliver the same notification
        // again.
        if (notificationData != null && !notificationData.equals("")) {
            //填充参数
            try {
                JSONObject notificationJson = new JSONObject(notificationData);
                if (notificationJson.has("data")) {
                    // The data field is itself a JSON string and is parsed a second time; e.g.
                    // {"data":"{\"room\":5}"} yields launchParams {"room":5}, plus isPause when
                    // the activity exists.
                    launchParams = new JSONObject(notificationJson.optString("data"));
                    if (MainActivity.getInstance() != null) {
                        launchParams.put("isPause", MainActivity.getInstance().getIsOnPause());
                    }
                }

                //点击回执统计
                clickMessageHttp(notificationJson.optString("notificationId"), notificationJson.optString("msgType"));
            } catch (JSONException e) {

            }
        }

        //记得清空notificationData数据
        intent.putExtra("notificationData", "");
    }

    /**
     * 启动参数（推送）
     */
    public static void getAppLaunchParams() {
        JSONObject resultJs = new JSONObject();
        // When no callback name comes back for this message type, nothing is sent, not even the
        // error reply.
        String returnFunStr = JavaBridge.getReturnMsgType(EMsgType.FRIEND_OFFLINE_INFO);

        if (returnFunStr.equals("")) {
            return;
        }

        //如果为空，则返回错误值
        if (launchParams == null) {
            //返回错误
            JavaBridge.backErrorJson(returnFunStr, ErrorType.NO_FRIEND_OFFLINE_INFO.getMsgType());

        } else {
            //返回外来参数
            System.out.println("launchParams=" + launchParams.toString());

            // Unity receives {"returnFunStr": callback name, "data": launchParams as a string}
            // through the bridge's receiver object and method.
            try {
                resultJs.put("returnFunStr", returnFunStr);
                resultJs.put("data", launchParams.toString());
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, resultJs.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Cleared after sending so the parameters are returned only once; a second query gets
            // the error reply until another notification is checked.
            launchParams = null;
        }
    }


    /**
     * 刷新推送token
     */
    public static void flashPushToken(String token) {
        pushToken = token;
    }

    /**
     * 收到讯息回调
     */
    public static void receiveMessageHttp(String messageId, String messageType) {
    }


    public static void clickMessageHttp(String messageId, String messageType) {
    }

    /**
     * Runs the GET on a new thread so the caller never waits on the network; failures are only
     * printed.
     */
    private static void notificationMessageHttp(final String requestUrl) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpAllUtil.httpGet(requestUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
