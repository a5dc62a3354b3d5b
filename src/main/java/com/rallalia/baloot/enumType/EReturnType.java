/*
 * Callback names for returned messages, one per reply kind, read through getMsgType or the public
 * msgType field.
 */
package com.rallalia.baloot.enumType;

public enum EReturnType {
    RETURN_FUNCTION_NORMAL("NormalCallBack"),//默认返回
    RETURN_FUNCTION_RESUME("OnReceiveResume"),//首次获取链接返回
    PHONE_NET_STATE("phoneNetState"),//网络状态
    HANDLE_DEEPLINK_PARAMS("handleDeepLinkParams"),//处理链接地址返回
    IRONSOURCE_ADVERT_CALLBACK("IronSourceAdvertCallback");//ironSource点击广告回调

    public String msgType;

    public String getMsgType() {
        return msgType;
    }

    EReturnType(String msgType) {
        this.msgType = msgType;
    }
}
