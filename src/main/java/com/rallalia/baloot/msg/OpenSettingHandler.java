/*
 * Lets the game open this app's system settings page, optionally after asking for one runtime
 * permission. With no permission in the message, it goes straight to the settings page. With one,
 * an already granted permission is reported at once. Otherwise a system request is made, and its
 * answer arrives later in the static onRequestPermissionsResult, which the activity must forward.
 * A refusal opens the settings page and reports false. Every report goes to Unity as JSON naming
 * the return function registered for OPEN_SETTING.
 */
package com.rallalia.baloot.msg;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开手机设置(本应用详情),可先申请指定权限
 */
public class OpenSettingHandler implements IMsgHandler {
    // 与 MainActivity.onRequestPermissionsResult 中的请求码一致
    public static final int OPEN_SETTING_REQUEST = 10087;

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(Tools.TAG, ELogType.NORMAL_LOG.getTypeValue() + "OpenSetting->Msg->:" + msg);
        // It starts empty, so a message that fails to parse or lacks the key takes the plain
        // settings path below.
        String permission = "";
        try {
            permission = new JSONObject(msg).optString("permission");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (permission.equals("")) {
            openAppSettings();
            return;
        }
        MainActivity activity = MainActivity.getInstance();
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            sendGranted(true);
        } else {
            // 结果在 onRequestPermissionsResult 中返回
            ActivityCompat.requestPermissions(activity, new String[]{permission}, OPEN_SETTING_REQUEST);
        }
    }

    /**
     * Other request codes are ignored, so the activity can pass every result here. Only the first
     * entry of grantResults counts, because the request holds a single permission. A null or empty
     * array counts as refused.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != OPEN_SETTING_REQUEST) {
            return;
        }
        boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            // The settings page opens before the reply is sent, so the user can still grant the
            // permission by hand there.
            openAppSettings();
        }
        sendGranted(granted);
    }

    // 打开本应用的设置详情页
    private static void openAppSettings() {
        MainActivity activity = MainActivity.getInstance();
        try {
            // The package: URI selects this app's details page, and NEW_TASK lets the page start
            // as its own task. A failure to start it is caught and only logged.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(Tools.TAG, ELogType.ERROR.getTypeValue() + "OpenSetting->" + e.getMessage());
        }
    }

    private static void sendGranted(boolean granted) {
        String fun = JavaBridge.getReturnMsgType(EMsgType.OPEN_SETTING);
        // An empty return name stops the reply; nothing is sent to Unity.
        if (fun.equals("")) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", fun);
            data.put("granted", granted);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }

    @Override
    public void reset() {

    }
}
