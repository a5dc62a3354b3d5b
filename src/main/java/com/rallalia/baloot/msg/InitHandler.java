package com.rallalia.baloot.msg;

import android.util.Log;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.utils.Tools;

import org.json.JSONObject;

public class InitHandler implements IMsgHandler {
    private String TAG = ELogType.TAG.getTypeValue();

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(TAG,"GooglePlaySetup = "+ MainActivity.getInstance().getPlatform().isPaySetup());

        String[] arr = msg.split("\\|");
        try {
            JSONObject object = new JSONObject();
            object.put("googlePay", MainActivity.getInstance().getPlatform().isPaySetup());
            object.put("guestAccount", Tools.getGuestAccount());
            object.put("apkVersion", Tools.getVersionName(MainActivity.getInstance()));
            String content = object.toString();
        }catch (Exception e){

        }
    }

    @Override
    public void reset() {

    }
}
