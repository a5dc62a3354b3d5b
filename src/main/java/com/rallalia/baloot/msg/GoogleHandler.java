/*
 * Forwards GOOGLE_LOGIN to the activity's GoogleLogin instance; every other type is ignored and
 * the message text is not used.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EMsgType;

public class GoogleHandler implements IMsgHandler {
    @Override
    public void handleMsg(EMsgType type, String msg) {
        switch (type){
            case GOOGLE_LOGIN:
                MainActivity.getInstance().getGoogle().login();
                break;
        }
    }

    @Override
    public void reset() {

    }
}
