package com.rallalia.baloot.msg;

import android.util.Log;

import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApkHandler implements IMsgHandler {
    @Override
    public void handleMsg(EMsgType type, String msg){
        String downloadUrl = null;
        try {
            downloadUrl = new JSONObject(msg).getString("url");
        } catch (JSONException e) {

        }
        if (downloadUrl == null) {
            Log.e(Tools.TAG, "UnDownloadUrl");
            return;
        }
    }

    @Override
    public void reset() {

    }
}
