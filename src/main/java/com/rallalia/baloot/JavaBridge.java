/*
 * Routes JSON messages from the Unity side to native handlers and sends results back. receiveLua
 * decodes and parses a message, records its callback name under the message type, and dispatches
 * it to every EMsgType constant with that type string. Handlers later look the callback up through
 * getReturnMsgType. All state is static and shared, and the most recent callback is also kept in
 * returnFunStr as a fallback target for error replies. Replies go through UnitySendMessage to
 * either Global.ReceiveJava or AndroidNativeHelper.OnReceiveMsg.
 */
package com.rallalia.baloot;

import android.util.Log;

import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.msg.IMsgHandler;
import com.rallalia.baloot.msg.MsgHandlerPool;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//
//  JavaBridge
//
//  Unity调用注册类，所有与Unity交互的同步和异步消息在此注册,可供选择的Msg在  EMsgType
//
public class JavaBridge {
    /**
     * Maps each message type to the callback name from the latest request of that type; a later
     * request of the same type overwrites the entry.
     */
    public static Map<String,String> returnMsgDic = new HashMap<String, String>();
    public static String unityObjName = "AndroidNativeHelper";
    public static String receiveObjStr = "Global";
    public static String receiveCsharpStr = "ReceiveJava";
    public static String userId = "";
    private static EMsgType[] sEMsgTypes;

    /**
     * Holds the callback name of the most recent request of any type, used as the error target
     * when a type has no callback of its own.
     */
    public static String returnFunStr = "";

    public static void receiveLua(String msg){
        try {
            // The message arrives URL-encoded; decoding also turns '+' into a space.
            String jsString = URLDecoder.decode(msg, "UTF-8");

            Log.e("Crash", ELogType.NORMAL_LUA_LOG.getTypeValue()+jsString);

            JSONObject jsonObj = new JSONObject(jsString);

            // 注册返回值解析
            String retFunMsgType = jsonObj.optString("msgtype");
            JSONObject data = jsonObj.optJSONObject("data");

            if(retFunMsgType == null || retFunMsgType.isEmpty()){
                // 没有msgtype,返回错误信息
                Log.e("Crash", ELogType.ERROR_LUA_LOG.getTypeValue()+"NoKey");
                return;
            }
            if(data ==null){
                // 没有data,就是错误返回
                Log.e("Crash", ELogType.ERROR_LUA_LOG.getTypeValue()+"NoData");
                return;
            }
            // optString gives "" when callbackfun is absent, so such a request stores an empty
            // callback. For example, {"msgtype":"X","data":{"callbackfun":"cb"}} stores X → cb and
            // dispatches X with the data object as a string.
            returnFunStr = data.optString("callbackfun");
            String retFun = data.optString("callbackfun");

            returnMsgDic.put(retFunMsgType,retFun);
            // 启动处理逻辑
            handleInMsg(retFunMsgType, data.toString());
        } catch ( JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("Crash", ELogType.ERROR_LUA_LOG.getTypeValue()+"Decode:" + msg );
        }
    }

    public static void backErrorJson(String retFunType, String msg){
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr",retFunType);
            data.put("error","error");
            data.put("msg",msg);
            json.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(receiveObjStr, receiveCsharpStr, json.toString());
    }

    /**
     * Falls back in two steps. A missing or empty callback for this type sends an
     * ERROR_NORETURN_FUN error to the most recent callback, if there is one. In either fallback
     * case the caller gets "" and must treat it as having no target.
     */
    public static String getReturnMsgType(EMsgType msgtype){
        String retFun = returnMsgDic.get(msgtype.getMsgType());
        Log.e("Crash", ELogType.NORMAL_LUA_LOG.getTypeValue()+returnMsgDic.size()+"retType->retFun:"+retFun);
        if(retFun!=null && !retFun.equals("")){
            return retFun;
        }
        // 如果实在没找到返回的逻辑，使用ERROR_NORETURN_FUN返回
        if(returnFunStr.equals(""))return "";
        backErrorJson(returnFunStr, ErrorType.ERROR_NORETURN_FUN.getMsgType());
        return "";
    }

    public static void backError(EMsgType msgtype, String errormsg){
        String retFunType = getReturnMsgType(msgtype);
        // Nothing is sent when no callback could be found for this type.
        if(retFunType.equals(""))return;
        backErrorJson(retFunType, errormsg);
    }

    // 其他底层异步消息(例如查询结果)
    public static void sendMsgToUnity(String msgname, String msgStr) {
        // 消息名称不能为空
        if (msgname==null || msgname.isEmpty()) {
            Log.e("Crash", ELogType.ERROR_LUA_LOG.getTypeValue()+"NoMsgKeyString");
            return;
        }
        // A null payload is sent as an empty string.
        if (msgStr==null) {
            msgStr = "";
        }
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", msgname);
            jsonObj.put("data", msgStr);
            Log.e("Crash", ELogType.NORMAL_LUA_LOG.getTypeValue()+"sendMsg->:"+msgname+"->Msg->:"+msgStr);
            UnityPlayer.UnitySendMessage(unityObjName, "OnReceiveMsg", jsonObj.toString());
        } catch (Exception e) {
            Log.e("Crash", ELogType.ERROR_LUA_LOG.getTypeValue()+"BackMsgUnityFiled");
        }
    }
    
    //
    //消息处理
    //
    private static EMsgType[] getsMsgTypes(){
        // Caches the array, because values() returns a fresh copy on each call.
        if(sEMsgTypes==null)sEMsgTypes = EMsgType.values();
        return sEMsgTypes;
    }
    private static void handleInMsg(String msgType, String msgDat) {

        // 遍历所有枚举,并处理相关消息
        EMsgType[] msgTypes = getsMsgTypes();
        for (int i = 0; i < msgTypes.length; i++) {
            EMsgType mT = msgTypes[i];
            // 检查消息
            String thisMsgTypeValue = mT.getMsgType();
            // Every constant whose type string equals msgType is handled, not only the first one;
            // an unknown type matches nothing and is dropped without a log.
            if (!thisMsgTypeValue.equals(msgType)) {
                continue;
            }
            IMsgHandler handler = mT.getHandler();
            Log.e("Crash", ELogType.NORMAL_LUA_LOG.getTypeValue()+"RECMsg"+mT+"->:Msg:"+msgDat);
            handler.handleMsg(mT, msgDat);
            // The handler goes back to the pool right after handleMsg returns.
            MsgHandlerPool.returnPool(mT, handler);
        }
    }
}
