/*
 * Turns interstitial ad events from the IronSource LevelPlay SDK into Unity messages and server
 * statistics reports. Each SDK callback passes a numeric state string to
 * sendInterstitialAdVideoState, which wraps it in JSON and sends it to the Unity receiver named in
 * JavaBridge. Open, click and close also call reportInterstitialState with reason 1, 2 or 3 and
 * the ad's revenue. The advertising id, user id, token, version and extra fields are read from the
 * IronSourceAbility singleton at send time, so they must be set there before events arrive.
 */
package com.rallalia.baloot.adsAbility.IronSource;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EReturnType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialVideoLevelPlayListener implements LevelPlayInterstitialListener {
    private static InterstitialVideoLevelPlayListener ins = null;
    private String TAG = ELogType.TAG.getTypeValue();
    /**
     * Creates the one shared listener on the first call; later calls return the same instance.
     */
    public static InterstitialVideoLevelPlayListener getInterstitialVideoLevelListener() {
        if (ins == null) {
            ins = new InterstitialVideoLevelPlayListener();
        }
        return ins;
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdReady");
        sendInterstitialAdVideoState("2");
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        Log.d(TAG, "onInterstitialAdLoadFailed->" + error.getErrorCode());
        Log.d(TAG, "onInterstitialAdLoadFailed->" + error.getErrorMessage());
        sendInterstitialAdVideoState("-2");
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdOpened");
        sendInterstitialAdVideoState("1");
        reportInterstitialState("1", adInfo.getRevenue());
    }

    @Override
    public void onAdShowSucceeded(AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdShowSucceeded");
        sendInterstitialAdVideoState("3");
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdShowFailed " + error);
        sendInterstitialAdVideoState("-1");
    }

    @Override
    public void onAdClicked(AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdClicked");
        sendInterstitialAdVideoState("6");
        reportInterstitialState("2", adInfo.getRevenue());
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        Log.d(TAG, "onInterstitialAdClosed");
        sendInterstitialAdVideoState("0");
        reportInterstitialState("3", adInfo.getRevenue());
        // Starts loading the next interstitial right after the close, so one is being prepared for
        // the next show request.
        IronSource.loadInterstitial();
    }

    public void sendInterstitialAdVideoState(String state){
        JSONObject rtnJObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            rtnJObj.put("returnFunStr", EReturnType.IRONSOURCE_ADVERT_CALLBACK.getMsgType());
            dataObj.put("msgType", EReturnType.IRONSOURCE_ADVERT_CALLBACK.getMsgType());
            dataObj.put("advertisingId", IronSourceAbility.getIronSourceAbility().getAdvertisingId());
            dataObj.put("dynamicUserId", IronSourceAbility.getIronSourceAbility().getDynamicUserId());
            dataObj.put("state", state);
            dataObj.put("adType", "adSeeInterstitial");
            rtnJObj.put("data", dataObj);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr,JavaBridge.receiveCsharpStr,rtnJObj.toString());
            // Any state that is empty or parses to zero or less also sends a reason "0" report
            // with revenue 0.0. This covers close "0", show failed "-1" and load failed "-2", so a
            // close produces a "0" report here, followed by the "3" report from onAdClosed.
            if(state.equals("")){
                reportInterstitialState("0", 0.00d);
            }else if(Integer.parseInt(state) <= 0) {
                reportInterstitialState("0", 0.00d);
            }
        } catch (JSONException e) {
            // If building the JSON fails, nothing reaches Unity, but a failure report is still
            // sent.
            e.printStackTrace();
            reportInterstitialState("0", 0.00d);
        }
    }

    /**
     * 0 失败 1.打开 2.点中 3关闭
     */
    private void reportInterstitialState(String state, Double revenue){
        try {
            String userId = IronSourceAbility.getIronSourceAbility().getUserId();
            String userToken = IronSourceAbility.getIronSourceAbility().getUserToken();
                String versionNo = IronSourceAbility.getIronSourceAbility().getVersionNo();

            String exTra = IronSourceAbility.getIronSourceAbility().getExTra();

            // Builds a relative GET path with event type 17, and values are appended as they are.
            // For example, reason "2" and revenue 0.5 give "&eventReason=2&extraData=0.5:"
            // followed by the extra string.
            String eventType = "eventType=" + "17";
            String eventReason = "&eventReason=" + state;
            String extraData = "&extraData=" + revenue + ":" + exTra;
            String uid = "&userId=" + userId;
            String token = "&userToken=" + userToken;
            String version = "&versionNo=" + versionNo;

            String url = "statistics/reportEvent.do?" + eventType + eventReason + extraData + uid
                    + token + version;

            // The request runs on its own thread inside reportAdState, so this returns before the
            // request completes and any network error stays there.
            IronSourceAbility.getIronSourceAbility().reportAdState(url);
        }catch (Exception e){
            Log.e(TAG, "report_Rewarded_error");
        }
    }
}
