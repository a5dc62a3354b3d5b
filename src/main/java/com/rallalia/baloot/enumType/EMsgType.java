/*
 * Lists the messages the app handles and pairs each name string with the handler class meant to
 * process it. Constants built with only a name get CommonHandler, so the two-argument entries are
 * the ones with their own handler. getHandler does no lookup itself: it passes the constant to
 * MsgHandlerPool, which decides how handler objects are made and kept. FacebookLogin uses FB_LOGIN
 * as the key for its login replies and errors.
 */
package com.rallalia.baloot.enumType;

import com.rallalia.baloot.msg.CSGetNetHandler;
import com.rallalia.baloot.msg.CommonHandler;
import com.rallalia.baloot.msg.GoogleHandler;
import com.rallalia.baloot.msg.IMsgHandler;
import com.rallalia.baloot.msg.InitHandler;
import com.rallalia.baloot.msg.IronSourceMsg.SeeInterstitialMsgHandler;
import com.rallalia.baloot.msg.IronSourceMsg.SeeRewardMsgHandler;
import com.rallalia.baloot.msg.LocalUserHandler;
import com.rallalia.baloot.msg.MsgHandlerPool;
import com.rallalia.baloot.msg.OpenSettingHandler;
import com.rallalia.baloot.msg.ReportHandler;
import com.rallalia.baloot.msg.ShareHandler;
import com.rallalia.baloot.msg.UpdateApkHandler;
import com.rallalia.baloot.msg.WebViewHandler;

public enum EMsgType {

    INIT("init", InitHandler.class),
    GUEST_UPDATE("guestUpdate"),
    FB_LOGIN("fbLogin"),
    FB_USER_INFO("fbUserInfo"),
    GOOGLE_PAY("googlePay"),
    GOOGLE_QUERY("googleQuery"),
    GOOGLE_CONSUME("googleConsume"),
    FB_SHARE("share", ShareHandler.class),
    SET_CLIPBOARD("setclipboard"),
    SYSTEM_INFO("systemInfo"),
    EXIT_GAME("exitgame"),
    EVENT_CLICK("eventClick", ReportHandler.class),//点击打点
    EVENT_REGISTER("eventRegister", ReportHandler.class),//注册打点
    EVENT_LOGIN("eventLogin", ReportHandler.class),//登录打点
    EVENT_EFFECTIVE("eventeffective", ReportHandler.class),//充值转化率
    EVENT_CHARGE_SEND("eventChargeSend"),//充值打点
    EVENT_CHARGE("eventcharge"),//充值打点(新增)
    RESTART("restart"),//重启
    GET_ENTRY_POINT_DATA("getEntryPointData"),
    JUMP_TO_MARKET("jumpToMarket"),
    DO_VIBRATOR("doVibrator"),
    OPEN_WEB("openWeb"),
    CLEAR_CACHE("clearCache"),
    QUERY_MONEY("queryMoney"),
    GET_AF_STATUS("getAfStatus"),
    OPEN_REVIEW("openReview"),
    GET_FB_PLAYER_SHARE("getFbPlayerShare"),
    INIT_PLATFORM("initPlatform"),
    ON_NORMAL_EVENT("onNormalEvent"),
    NATIVE_READY("native_ready"),
    DOWNLOAD_APK_PROGRESS("download_apk_progress"),
    UPDATE_APK("updateApk", UpdateApkHandler.class),
    OPEN_WEB_VIEW("openWebView", WebViewHandler.class),
    CLOSE_WEB_VIEW("close_web_view", WebViewHandler.class),
    GET_WEB_VIEW_PARAMS("get_web_view_params", WebViewHandler.class),
    GET_APP_LAUNCH_PARAMS("getAppLaunchParams"),
    HIDE_SPLASH("hideSplash"),
    REPORT_ADD("report_addRes"),//上报资源地址
    CHOOSE_PHOTO("choosePhoto"),//选择照片
    GET_NET_STATE("getNetState"),//获取网络状态
    GOOGLE_LOGIN("googleLogin", GoogleHandler.class),
    CREATE_GENERATOR_LINK("create_generator_link", ShareHandler.class),  //生成深度链接
    CHECK_INSTALL_APP("checkInstallApp"),
    FRIEND_OFFLINE_INFO("friendOfflineInfo"),
    CSHARP_GET_NET_STATE("csharpGetNetState", CSGetNetHandler.class), //获取网络状态
    SAVE_LOCAL_ACCOUNT("saveLocalAccount", LocalUserHandler.class), //保存本地账户
    OPEN_SETTING("openSetting", OpenSettingHandler.class), //打开手机设置
    AD_SEE_INTERSTITIAL("adSeeInterstitial", SeeInterstitialMsgHandler.class), //播放广告
    AD_SEE_REWARD("adSeeReward", SeeRewardMsgHandler.class), //播放广告
    JUMP_OTHER_SHARE("jumpOtherShare", ShareHandler.class);//调用第三方分享

    /**
     * Names are kept exactly as written, mixing camelCase, all lower case and underscores;
     * FB_SHARE's name is just share.
     */
    private String msgType;

    public String getMsgType() {
        return msgType;
    }

    /**
     * Several constants share one class: ReportHandler serves four, WebViewHandler three and
     * ShareHandler three, so the class alone does not tell which message came in.
     */
    private Class handlerClass;

    /**
     * Returns whatever MsgHandlerPool gives for this constant; getHandlerClass returns the stored
     * class instead.
     */
    public IMsgHandler getHandler() {
        return MsgHandlerPool.getMsgHandler(this);
    }

    public Class getHandlerClass() {
        return handlerClass;
    }

    /**
     * Two-argument form, for messages that have their own handler class.
     */
    EMsgType(String msgType, Class handlerClass) {
        this.msgType = msgType;
        this.handlerClass = handlerClass;
    }

    /**
     * Name-only form; the handler defaults to CommonHandler, as for GUEST_UPDATE or FB_LOGIN.
     */
    EMsgType(String msgType) {
        this.msgType = msgType;
        this.handlerClass = CommonHandler.class;
    }
}
