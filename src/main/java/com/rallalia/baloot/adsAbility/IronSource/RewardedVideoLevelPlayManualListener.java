/*
 * Handles rewarded-video events from the IronSource LevelPlay SDK in manual-load mode. Each event
 * goes to Unity as a state code and, when reporting is switched on, to the server as a statistics
 * event. Load callbacks update the shared IronSourceAbility flags: a ready ad either plays at once
 * when a play is pending or is announced as available, and failed loads are retried until the
 * retry budget runs out. Closing an ad clears the placement, turns reporting off, refills the
 * budget and loads the next ad, so a video is normally being prepared between shows.
 */
package com.rallalia.baloot.adsAbility.IronSource;

import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EReturnType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;
import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideoLevelPlayManualListener implements LevelPlayRewardedVideoManualListener{
    private static RewardedVideoLevelPlayManualListener ins = null;
    private String TAG = ELogType.TAG.getTypeValue();

    /**
     * Returns the single shared instance that initIronSource registers with the SDK.
     */
    public static RewardedVideoLevelPlayManualListener getRewardedVideoManualListener() {
        if (ins == null) {
            ins = new RewardedVideoLevelPlayManualListener();
        }
        return ins;
    }

    @Override
    public void onAdReady(AdInfo adInfo) {
        /**
         Once this callback is being triggered, an Rewarded Video Ad is ready to be shown.
         Calling "showRewardedVideo()" when the ad is ready.
         */
        Log.d(TAG, "onRewardedVideoAdReady");
        // An ad became ready in time, so the pending "-4" timeout is cancelled.
        IronSourceAbility.getIronSourceAbility().timeOutProcessingClose();
        IronSourceAbility.getIronSourceAbility().setLoadReward(false);
        // Availability is checked again before showing; if the SDK reports none, the code
        // announces readiness with "2" instead.
        if(IronSourceAbility.getIronSourceAbility().isLoadForRewardPlay() && IronSource.isRewardedVideoAvailable()){
            IronSourceAbility.getIronSourceAbility().setLoadForRewardPlay(false);
            IronSource.showRewardedVideo();
            sendRewardedVideoAdState("100");
        } else {
            sendRewardedVideoAdState("2");
        }
    }

    @Override
    public void onAdLoadFailed(IronSourceError error) {
        /**
         * Retries the load until the retry budget is used up, then
         * resets the budget and reports the failure.
         * */
        Log.d(TAG, "onRewardedVideoAdLoadFailed");
        // Setting loadReward leaves the budget as it is; only clearing the flag refills it.
        IronSourceAbility.getIronSourceAbility().setLoadReward(true);
        int loadMaxNum = IronSourceAbility.getIronSourceAbility().getLoadMaxNum();
        // With a budget of 5, failures one to five each retry and count the budget down to 0. The
        // sixth failure in a row refills it to 5 and sends "-100", which, being negative, also
        // triggers a failure report.
        if (loadMaxNum > 0) {
            IronSource.loadRewardedVideo();
            IronSourceAbility.getIronSourceAbility().setLoadMaxNum(loadMaxNum - 1);
        } else{
            IronSourceAbility.getIronSourceAbility().setLoadMaxNum(IronSourceAbility.getIronSourceAbility().MaxLoadNum);
            sendRewardedVideoAdState("-100");
        }
    }

    @Override
    public void onAdOpened(AdInfo adInfo) {
        /**
         * Invoked when the Rewarded Video ad view has opened.
         * */
        Log.d(TAG, "onRewardedVideoAdOpened");
        // Once the ad view is open, the timeout must no longer fire a "-4" for it.
        IronSourceAbility.getIronSourceAbility().timeOutProcessingClose();
        sendRewardedVideoAdState("1");
        reportRewardedState("1", adInfo.getRevenue());
    }

    @Override
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
        Log.d(TAG, "onRewardedVideoAdShowFailed");
        // A negative state also makes sendRewardedVideoAdState send a failure report.
        sendRewardedVideoAdState("-1");
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo) {
        /**
         Invoked when the video ad was clicked.
         */
        Log.d(TAG, "onRewardedVideoAdClicked");
        sendRewardedVideoAdState("6");
        // Clicks and rewards both report reason "2".
        reportRewardedState("2", adInfo.getRevenue());
    }

    @Override
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        /**
         The Rewarded Video ad view has rewarded the user; the placement is kept until the ad closes.*/
        Log.d(TAG, "onRewardedVideoAdRewarded-> " + placement);
        // Stored on the shared instance until onAdClosed clears it.
        IronSourceAbility.getIronSourceAbility().setPlacement(placement);
        sendRewardedVideoAdState("3");
        reportRewardedState("2", adInfo.getRevenue());
    }

    @Override
    public void onAdClosed(AdInfo adInfo) {
        /**
         The Rewarded Video ad view is about to be closed.
         */
        Log.d(TAG, "onRewardedVideoAdClosed");
        // State "0" is not positive, so sendRewardedVideoAdState first sends a reason "0" report.
        // The close report with reason "3" follows, and both go out before reporting is turned off
        // below.
        sendRewardedVideoAdState("0");
        reportRewardedState("3", adInfo.getRevenue());
        if (IronSourceAbility.getIronSourceAbility().getPlacement() != null) {
            IronSourceAbility.getIronSourceAbility().setPlacement(null);
        }
        IronSourceAbility.getIronSourceAbility().setLoadReward(true);
        // Reporting stays off until setOpenReportLog(true) is called again before the next ad.
        IronSourceAbility.getIronSourceAbility().setOpenReportLog(false);
        // The next load starts with a full retry budget.
        IronSourceAbility.getIronSourceAbility().setLoadMaxNum(IronSourceAbility.getIronSourceAbility().MaxLoadNum);
        IronSource.loadRewardedVideo();
    }

    public void sendRewardedVideoAdState(String state){
        JSONObject rtnJObj = new JSONObject();
        JSONObject dataObj = new JSONObject();
        try {
            rtnJObj.put("returnFunStr", EReturnType.IRONSOURCE_ADVERT_CALLBACK.getMsgType());
            dataObj.put("msgType", EReturnType.IRONSOURCE_ADVERT_CALLBACK.getMsgType());
            dataObj.put("advertisingId", IronSourceAbility.getIronSourceAbility().getAdvertisingId());
            dataObj.put("dynamicUserId", IronSourceAbility.getIronSourceAbility().getDynamicUserId());
            dataObj.put("state", state);
            dataObj.put("adType", "adSeeReward");
            rtnJObj.put("data", dataObj);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr,JavaBridge.receiveCsharpStr,rtnJObj.toString());
            // Empty or non-positive states, such as "0", "-1", "-4" and "-100", also send a reason
            // "0" report with revenue 0.0.
            if(state.equals("")){
                reportRewardedState("0", 0.00d);
            }else if(Integer.parseInt(state) <= 0) {
                reportRewardedState("0", 0.00d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reportRewardedState("0", 0.00d);
        }
    }

    private void reportRewardedState(String state, Double revenue){
        // Returns without reporting unless reporting was switched on for the current ad.
        if (!IronSourceAbility.getIronSourceAbility().getIsOpenReportLog()) return;
        try {
            String money = IronSourceAbility.getIronSourceAbility().getMoney();
            String taskId = IronSourceAbility.getIronSourceAbility().getTaskId();
            String userId = IronSourceAbility.getIronSourceAbility().getUserId();
            String userToken = IronSourceAbility.getIronSourceAbility().getUserToken();
            String versionNo = IronSourceAbility.getIronSourceAbility().getVersionNo();

            String exTra = IronSourceAbility.getIronSourceAbility().getExTra();

            // Event type 18 marks rewarded-video reports.
            String eventType = "eventType=" + "18";
            String eventReason = "&eventReason=" + state;
            // Task, money, revenue and extra are joined with colons and URL-encoded as one value,
            // so "7:10:0.5:x" becomes "7%3A10%3A0.5%3Ax". The other query values are appended
            // without encoding.
            String extraData = "&extraData=" + URLEncoder.encode(taskId + ":" + money + ":" + revenue + ":" + exTra, "UTF-8");
            String uid = "&userId=" + userId;
            String token = "&userToken=" + userToken;
            String version = "&versionNo=" + versionNo;
            String url = "statistics/reportEvent.do?" + eventType + eventReason + extraData + uid
                    + token + version;

            IronSourceAbility.getIronSourceAbility().reportAdState(url);
        }catch (Exception e){
            Log.e(TAG, "REPORT_REWARD_ERROR");
        }
    }
}
