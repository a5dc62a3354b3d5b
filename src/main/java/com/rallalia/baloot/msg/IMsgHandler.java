package com.rallalia.baloot.msg;

import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.interfaces.IPoolItem;

/**
 * Handles one message from Unity. Instances are pooled per type and reused, so any per-message
 * state must be cleared in reset.
 */
public interface IMsgHandler extends IPoolItem {
    /**
     * 处理消息
     * @param type :消息类型
     * @param msg  :消息内容
     */
    void handleMsg(EMsgType type,String msg);
}
