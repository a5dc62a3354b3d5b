/*
 * Fallback holder for startup state, created lazily as a singleton. The setters only record the
 * entry-point flag and the state number. sendStatus packs both into a JSON reply for the
 * GET_AF_STATUS return function and sends it to Unity. The game therefore sees whatever values
 * were set before sendStatus runs.
 */
package com.rallalia.baloot.report;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.enumType.EMsgType;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报模块不支持启动状态时使用的默认实现
 */
public class DefaultStartup implements IStartup {
    private static DefaultStartup ins = null;
    private boolean hadGetEntryPointData = false;
    /**
     * Sent as currentState; it stays 0 until setCurrentState is called.
     */
    private int currentState = 0;

    public static DefaultStartup getInstance() {
        if (ins == null) {
            ins = new DefaultStartup();
        }
        return ins;
    }

    @Override
    public void setHadGetEntryPointData(boolean hadGet) {
        hadGetEntryPointData = hadGet;
    }

    @Override
    public void setCurrentState(int state) {
        currentState = state;
    }

    @Override
    public void sendStatus() {
        String fun = JavaBridge.getReturnMsgType(EMsgType.GET_AF_STATUS);
        // With no return function name, the status is not sent.
        if (fun.equals("")) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", fun);
            data.put("hadGetEntryPointData", hadGetEntryPointData);
            data.put("currentState", currentState);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }
}
