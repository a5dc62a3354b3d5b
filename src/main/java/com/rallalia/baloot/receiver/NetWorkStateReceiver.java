/*
 * Tracks the device's network type and pushes it to Unity. Each broadcast this receiver gets, and
 * each direct call to SendNetState, recomputes the type from the active network. The value is sent
 * as netState under the PHONE_NET_STATE return function. The latest value stays in the public
 * static NetWorkType.
 */
package com.rallalia.baloot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EReturnType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络状态监听
 */
public class NetWorkStateReceiver extends BroadcastReceiver {
    private static String TAG = ELogType.TAG.getTypeValue();
    // 0无网络 1wifi 2移动网络
    public static int NetWorkType = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // SendNetState reads the current state before it replies
        SendNetState();
    }

    /**
     * Returns 0 when the service is missing or there is no connected active network. A connected
     * Wi-Fi network gives 1, and any other connected type gives 2.
     */
    private static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return 0;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static void SendNetState() {
        // Before the activity exists, the type is not refreshed, so the stored value is sent as it
        // is (0 if nothing has set it).
        if (MainActivity.getInstance() != null) {
            NetWorkType = getNetWorkType(MainActivity.getInstance());
        }
        Log.e(TAG, ELogType.NORMAL_LOG.getTypeValue() + "NetState->" + NetWorkType);
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", EReturnType.PHONE_NET_STATE.getMsgType());
            data.put("netState", NetWorkType);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }
}
