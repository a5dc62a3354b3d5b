/*
 * Dispatches many unrelated message types from Unity to the activity, its platform, getFb and
 * startup helpers, or static Tools utilities, mostly passing the raw message text through. Most
 * cases only forward the call; a few parse the text as JSON first. CHECK_INSTALL_APP builds its
 * own reply to Unity. Types with no case here are ignored.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.adsAbility.IronSource.IronSourceAbility;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.receiver.NetWorkStateReceiver;
import com.rallalia.baloot.utils.PhotoChooseUtil;
import com.rallalia.baloot.utils.PushNotificationUtil;
import com.rallalia.baloot.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHandler implements IMsgHandler{

   @Override
   public void handleMsg(EMsgType type, String msg) {
      // MsgHandlerPool also returns this class as its fallback when a type's own handler class
      // cannot be created, so unexpected types may land in this switch.
      switch (type){
         case ON_NORMAL_EVENT:
            try {
               // The data field names the event, and the full message text is passed along as its
               // payload; a message without data is dropped.
               JSONObject nameObj = new JSONObject(msg);
               if (nameObj.has("data")){
                  MainActivity.getInstance().onNormalEvent(nameObj.optString("data"),msg);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
            break;
         case EVENT_CHARGE_SEND:
            MainActivity.getInstance().onEventChargeHandler();
            break;
         case GUEST_UPDATE:
            Tools.setUserInfo(msg);
            break;
         case FB_LOGIN:
            MainActivity.getInstance().getFb().login();
            break;
         case FB_USER_INFO:
            MainActivity.getInstance().getFb().fbGetUserInfo();
            break;
         case GOOGLE_PAY:
            MainActivity.getInstance().getPlatform().pay(msg);
            break;
         case GOOGLE_QUERY:
            MainActivity.getInstance().getPlatform().queryPurchaseData();
            break;
         case GOOGLE_CONSUME:
            MainActivity.getInstance().getPlatform().consumeProduct();
            break;
         case SET_CLIPBOARD:
            Tools.setClipboard(msg);
            break;
         case SYSTEM_INFO:
            Tools.getSystemInfo(msg);
            break;
         case RESTART:
            MainActivity.getInstance().restart();
            break;
         case GET_ENTRY_POINT_DATA:
            // Only sets the startup flag; nothing is sent back to Unity from this case.
            MainActivity.getInstance().getStartup().setHadGetEntryPointData(true);
            break;
         case JUMP_TO_MARKET:
            Tools.jumpToMarket();
            break;
         case DO_VIBRATOR:
            Tools.doVibrator(msg);
            break;
         case OPEN_WEB:
            Tools.openWebPage(msg);
            break;
         case CLEAR_CACHE:
            Tools.clearCache();
            break;
         case QUERY_MONEY:
            MainActivity.getInstance().getPlatform().querySkuDetail(msg,1);
            break;
         case GET_AF_STATUS:
            MainActivity.getInstance().getStartup().setCurrentState(1);
            MainActivity.getInstance().getStartup().sendStatus();
            break;
         case OPEN_REVIEW:
            MainActivity.getInstance().getPlatform().openReview();
            break;
         case INIT_PLATFORM:
            MainActivity.getInstance().postPlatformInfo();
            break;
         case FRIEND_OFFLINE_INFO:
            PushNotificationUtil.getAppLaunchParams();
            break;
         case  HIDE_SPLASH:
            // The splash is hidden first. A failure in createUdesk or the IronSourceAbility init
            // is caught and logged, and an exception from createUdesk also skips the
            // IronSourceAbility init.
            MainActivity.getInstance().hideSplash();
            try {
               MainActivity.getInstance().createUdesk();
               IronSourceAbility.getIronSourceAbility().onInit(MainActivity.getInstance());
            }catch (Exception e){
               e.printStackTrace();
            }
            break;
         case REPORT_ADD:
            MainActivity.getInstance().reportAddRes(msg);
            break;
         case CHOOSE_PHOTO:
            PhotoChooseUtil.getInstance().startChoosePhoto();
            break;
         case GET_NET_STATE:
            MainActivity.getInstance().GetNetWorkReceiver();
            NetWorkStateReceiver.SendNetState();
            break;
         case CHECK_INSTALL_APP:
            // Both reply objects exist before parsing, so when msg fails to parse, the send below
            // still runs with an empty object.
            JSONObject objInstallApp =  new JSONObject();
            JSONObject objData = new JSONObject();
            try {
               JSONObject msgJson = new JSONObject(msg);
               if (msgJson.optString("appName") != null) {
                  String name = msgJson.optString("appName");
                  // Asks Tools whether a package with this name is present. The reply echoes the
                  // name with that boolean, for example data with name and isInstall true.
                  boolean isInstall = Tools.isContainPackName(name);

                  objInstallApp.put("returnFunStr",JavaBridge.returnFunStr);
                  objData.put("name",name);
                  objData.put("isInstall",isInstall);

                  objInstallApp.put("data",objData);
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, objInstallApp.toString());
            break;
      }
   }

   @Override
   public void reset() {

   }
}
