/*
 * Turns reporting messages into named analytics events on the activity, and updates the activity's
 * user id from a userId field when one is present.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EMsgType;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportHandler implements IMsgHandler {
    @Override
    public void handleMsg(EMsgType type, String msg) {
        // A message that is not valid JSON sends no event at all.
        try {
            String name = "";
            JSONObject msgJson = new JSONObject(msg);
            // Register, login and effective events map to fixed names and update the user id,
            // while click only names the event. Any other type keeps an empty name but still
            // updates the user id before the event is sent.
            switch (type){
                case EVENT_REGISTER:
                    name = "register_account";
                    CheckIsUpdateUserId(msgJson);
                    break;
                case EVENT_LOGIN:
                    name = "login_game";
                    CheckIsUpdateUserId(msgJson);
                    break;
                case EVENT_CLICK:
                    name = "click_game";
                    break;
                case EVENT_EFFECTIVE:
                    name = "effective_account";
                    CheckIsUpdateUserId(msgJson);
                    break;
                default:CheckIsUpdateUserId(msgJson);
                    break;
            }
            MainActivity.getInstance().onNormalEvent(name,msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void CheckIsUpdateUserId(JSONObject object){
        if (object.has("userId")){
            MainActivity.getInstance().setUserId(object.optString("userId"));
        }
    }

    @Override
    public void reset() {

    }
}
