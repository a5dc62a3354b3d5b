/*
 * Keeps reusable message handlers in per-type free lists, held in a static map shared by all
 * callers. getMsgHandler reuses a returned handler when one exists, and otherwise builds one from
 * the type's handler class. returnPool resets a handler and files it under its type for the next
 * call.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.enumType.EMsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgHandlerPool {

    private static Map<EMsgType,List<IMsgHandler>> msgHandlerPool = new HashMap<>();

    public static IMsgHandler getMsgHandler(EMsgType type){
        List<IMsgHandler> handlers ;

        if (msgHandlerPool.containsKey(type)){
            handlers = msgHandlerPool.get(type);
        }else {
            // This new list is not stored in the map; it only leads on to creating a fresh
            // handler.
            handlers = new ArrayList<>();
        }

        if (handlers.size() > 0){
            IMsgHandler handler = handlers.remove(0);
            handler.reset();
            return handler;
        }

        IMsgHandler iMsgHandler = null;
        try {
            // Needs the handler class to have an accessible no-argument constructor; if creation
            // fails, a CommonHandler is returned instead.
            iMsgHandler = (IMsgHandler) type.getHandlerClass().newInstance();
            iMsgHandler.reset();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return iMsgHandler == null ? new CommonHandler() : iMsgHandler;
    }

    public static void returnPool(EMsgType type,IMsgHandler handler){
        handler.reset();

        List<IMsgHandler> handlers ;
        if (msgHandlerPool.containsKey(type)){
            handlers = msgHandlerPool.get(type);
            handlers.add(handler);
        }else {
            msgHandlerPool.put(type,new ArrayList<IMsgHandler>(){
                {
                    add(handler);
                }
            });
        }
    }

}
