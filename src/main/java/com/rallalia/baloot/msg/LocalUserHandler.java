/*
 * Saves or loads a phone-number account record, kept as JSON in phoneNumAccount.txt through Tools'
 * sdcard helpers. handleMsg picks the action from accountType: 0 merges the incoming fields into
 * the stored record or clears it, and 1 sends the stored record back to Unity. getPhoneNumAccount
 * is the single reader. It turns unreadable or non-JSON content into an empty string, which both
 * other methods treat as no saved account.
 */
package com.rallalia.baloot.msg;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.utils.Tools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalUserHandler implements IMsgHandler{
    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(Tools.TAG,ELogType.NORMAL_LOG.getTypeValue()+"LocalAccount->"+type);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String accountType = jsonObject.optString("accountType");
            // An accountType other than 0 or 1 is ignored, a missing one is only logged, and
            // unparseable input is dropped without a log.
            if (!accountType.equals("")){
                if (accountType.equals("0")){
                    saveLocalAccount(msg);
                }else if(accountType.equals("1")){
                    getLocalAccount();
                }
            }else {
                Log.e(Tools.TAG,"saveAccountFail");
            }
        } catch (JSONException e) {
        }
    }

   /**
    * Merges rather than replaces: stored values stay unless the incoming field is non-empty.
    * Example: stored phoneNum 555 and autoToken a, with incoming phoneNum empty and autoToken b,
    * saves phoneNum 555, autoToken b, isUseCache 1.
    */
   public void saveLocalAccount(String accountJson){
        String autoTokenStr = "", phoneNumStr ="";

       String content = getPhoneNumAccount();
       if (!content.equals("")){
           try {
               JSONObject savedAccount = new JSONObject(content);
               phoneNumStr = savedAccount.optString("phoneNum");
               // getString requires an autoToken key, so a stored record without one makes the
               // method return without writing anything.
               autoTokenStr = savedAccount.getString("autoToken");

               if (autoTokenStr.equals("") || autoTokenStr == null){
                   autoTokenStr = "";
               }

               if (phoneNumStr.equals("") || phoneNumStr == null){
                   phoneNumStr = "";
               }

           } catch (JSONException e) {
               e.printStackTrace();
               return;
           }
       }

       try {
           JSONObject jsonObjectSave = new JSONObject(accountJson);
           String isUseCache = jsonObjectSave.optString("isUseCache");
           // isUseCache 0 overwrites the file with an empty string, which getPhoneNumAccount then
           // reads as no account.
           if (isUseCache.equals("0")){
               String dataStr = "";
               Tools.writeSdcard("phoneNumAccount.txt", dataStr);

               Log.e(Tools.TAG,ELogType.NORMAL_LOG.getTypeValue()+"LocalAccount->Clear");
               return;
           }else {
               String phoneNum = jsonObjectSave.optString("phoneNum");
               String autoToken = jsonObjectSave.optString("autoToken");

               if (!phoneNum.equals("")){
                   phoneNumStr = phoneNum;
               }

               if (!autoToken.equals("")){
                   autoTokenStr = autoToken;
               }

               JSONObject saveJson = new JSONObject();
               saveJson.put("phoneNum",phoneNumStr);
               saveJson.put("autoToken",autoTokenStr);
               // Every saved record is marked isUseCache 1, whatever the incoming value was.
               saveJson.put("isUseCache","1");

               String dataStr = saveJson.toString();
               Tools.writeSdcard("phoneNumAccount.txt", dataStr);

               Log.e(Tools.TAG,ELogType.NORMAL_LOG.getTypeValue()+"LocalAccount->txt->saved");
           }
       } catch (JSONException e) {
           e.printStackTrace();
       }
        
        
    }

    public void getLocalAccount(){
        // Without a mapped return function nothing is sent, not even an error.
        String fun = JavaBridge.getReturnMsgType(EMsgType.SAVE_LOCAL_ACCOUNT);
        JSONObject json = new JSONObject();
        String content = getPhoneNumAccount();
        if (fun.equals("")) {
            return;
        }
        try {
            JSONObject emptyData = new JSONObject();
            json.put("returnFunStr", fun);
            // With no saved record, Unity receives an empty data object instead of an error.
            json.put("data", content.equals("") ? emptyData : new JSONObject(content));
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure here is reported under THIRD_LOGIN_FAIL through the same return
            // function.
            JavaBridge.backErrorJson(fun,ErrorType.THIRD_LOGIN_FAIL.getMsgType());
        }
    }

    /**
     * The parse result is discarded; it only checks that the file holds a JSON object, then
     * returns the text unchanged or an empty string.
     */
    public String getPhoneNumAccount(){
        String content = Tools.readSdcard("phoneNumAccount.txt");
        try {
            new JSONObject(content);
        } catch (JSONException e) {
            content = "";
        }
        return content;
    }

    @Override
    public void reset() {

    }
}
