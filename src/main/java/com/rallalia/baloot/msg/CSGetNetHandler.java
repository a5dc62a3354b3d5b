/*
 * Answers a network-state query by logging the request and sending NetWorkStateReceiver's current
 * NetWorkType value, as text, to Unity under csharpGetNetState.
 */
package com.rallalia.baloot.msg;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.receiver.NetWorkStateReceiver;
import com.rallalia.baloot.utils.Tools;

public class CSGetNetHandler implements IMsgHandler{

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(Tools.TAG, ELogType.NORMAL_LOG.getTypeValue()+"CSGetNet->"+type+"->Msg->:"+msg);
        JavaBridge.sendMsgToUnity("csharpGetNetState", String.valueOf(NetWorkStateReceiver.NetWorkType));
    }

    /**
     * Holds no state, so there is nothing to clear when pooled.
     */
    @Override
    public void reset() {

    }
}
