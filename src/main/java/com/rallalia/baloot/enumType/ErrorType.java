package com.rallalia.baloot.enumType;

/**
 * Codes are prefixes. Most end in "_" so detail can follow, for example "2001_" plus the error
 * text. The leading digit groups the codes by feature.
 */
public enum ErrorType {
    ERROR_NORETURN_FUN("1000_"),//无返回函数
    /**
     * fb登录 2xxx
     */
    ERROR_FB_CANCEL("2000_"),//fb取消
    ERROR_FB_ERROR("2001_"),//fb错误
    ERROR_FB_LOGIN_RETURN_JSON("2002_"),//fbJSON

    /**
     * googlelogin 3xxx
     */
    ERROR_GOOGLE_LOGIN("3000_"),//登录

    /**
     * google支付 4xxx
     */
    ERROR_GOOGLE_PAY("4000_"),//google支付
    ERROR_GOOGLE_QUERY("4001_"),//google查询
    ERROR_GOOGLE_QUERY_PURCHASE_DATA("4002_"),//google查询数据为null
    ERROR_GOOGLE_CONSUME_BILLING_JSON("4003_"),//GOOGLE消耗billing失败
    ERROR_GOOGLE_PURCHASING("4004_"),//GOOGLE正在支付中
    ERROR_GOOGLE_NO_PURCHASE("4005_"),//GOOGLE无此商品
    ERROR_GOOGLE_CONSUME_JSON("4006_"),//GOOGLE消耗错误
    ERROR_GOOGLE_QUERY_MONEY("4007_"),//GOOGLE查询金额错误
    ERROR_GOOGLE_PURCHASING_STARTUP("4008_"),//GOOGLE启动查询支付中

    /**
     * 深度链接 5xxx
     */
    ERROR_DEEP_LINK_JSON("5000_"),//深度链接JSON

    /**
     * FRIEND_OFFLINE
     */
    NO_FRIEND_OFFLINE_INFO("6000_"),//好友离线分享没有数据

    /**
     * 分享 1xx
     */
    NO_INSTALL_WHATSAPP("100_"),//没有安装
    NO_INSTALL_TELEGRAM("101_"),//没有安装
    NO_INSTALL_FB("102_"),//没有安装

    /**第三方登录
     * 7xxxx
     */
    THIRD_LOGIN_FAIL("70001");//第三方登录未配置成功;

    public String msgType;

    public String getMsgType() {
        return msgType;
    }


    ErrorType(String msgType) {
        this.msgType = msgType;
    }
}
