/*
 * Replies to Unity's INIT message with whether Google Play billing is set up, the guest account
 * and the APK version name, then marks the activity as initialised.
 */
package com.rallalia.baloot.msg;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class InitHandler implements IMsgHandler {
    private String TAG = ELogType.TAG.getTypeValue();

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(TAG,"GooglePlaySetup = "+ MainActivity.getInstance().getPlatform().isPaySetup());

        String[] arr = msg.split("\\|");
        // setInit below runs even when building or sending the reply throws, because the exception
        // is caught here.
        try {
            JSONObject data = new JSONObject();
            data.put("googlePay", MainActivity.getInstance().getPlatform().isPaySetup());
            data.put("guestAccount", Tools.getGuestAccount());
            data.put("apkVersion", Tools.getVersionName(MainActivity.getInstance()));
            String content = data.toString();
            // The reply is sent only when a return function is mapped for INIT; an empty name
            // means no reply at all.
            String fun = JavaBridge.getReturnMsgType(EMsgType.INIT);
            if (!fun.equals("")) {
                JSONObject json = new JSONObject();
                json.put("returnFunStr", fun);
                json.put("data", data);
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
            }
        }catch (Exception e){

        }
        // Unity初始化完成,投递缓存的深度链接
        MainActivity.getInstance().setInit(true);
    }

    @Override
    public void reset() {

    }
}
