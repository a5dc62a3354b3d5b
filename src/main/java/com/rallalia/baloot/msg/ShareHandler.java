/*
 * Routes the three share-related message types to the activity's share manager, passing the raw
 * message text unchanged; any other type does nothing.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EMsgType;

public class ShareHandler implements IMsgHandler {

    @Override
    public void handleMsg(EMsgType type, String msg) {
        switch (type){
            case FB_SHARE:
                MainActivity.getInstance().getShareManager().share(msg);
                break;
            case CREATE_GENERATOR_LINK:
                MainActivity.getInstance().getShareManager().createGeneratorLink(msg);
                break;
            case JUMP_OTHER_SHARE:
                MainActivity.getInstance().getShareManager().jumpOtherApp(msg);
                break;
        }
    }

    /**
     * Stateless, so reset has nothing to clear.
     */
    @Override
    public void reset() {

    }
}
