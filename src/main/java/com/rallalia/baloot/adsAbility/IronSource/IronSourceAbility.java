/*
 * Holds the process-wide IronSource state and drives SDK setup, rewarded-video loading flags and
 * ad reporting. onInit must run first: it loads or creates a persistent advertising id, registers
 * the rewarded-video listener and impression tracking, then initializes the SDK, which loads the
 * first rewarded video on completion. The listener classes read the user, token, version, extra,
 * money and task fields from the one shared instance when they build Unity messages and statistics
 * URLs. As ads load, show and close, those listeners update loadReward, loadForRewardPlay,
 * loadMaxNum and the placement here. reportAdState sends their URLs, and the timeout methods
 * schedule or cancel a delayed "-4" rewarded-video state.
 */
package com.rallalia.baloot.adsAbility.IronSource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.utils.HttpAllUtil;
import com.rallalia.baloot.utils.Tools;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;

import java.util.HashMap;
import java.util.Map;

public class IronSourceAbility{
    /**
     * Static and shared by all callers; it is set in startIronSourceInitTask and also serves as
     * the IronSource user id.
     */
    private static String advertisingId = "";
    private static IronSourceAbility ins = null;
    private Placement mPlacement;
    private String userId = "";
    private String money = "";
    private String taskId = "";
    private String userToken = "";
    private String versionNo = "";
    private String exTra = "";
    private String TAG = ELogType.TAG.getTypeValue();
    private String dynamicUserId = "";
    private boolean isInit = false;
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    /**
     * Retry budget for failed rewarded-video loads. loadMaxNum counts down from this value and is
     * restored to it when a load succeeds, when the budget runs out, and when an ad closes.
     */
    public final int MaxLoadNum = 5;
    private int loadMaxNum = MaxLoadNum;
    /**
     * While false, reportRewardedState in the rewarded listener sends nothing; the listener's
     * onAdClosed sets it back to false after each ad.
     */
    private boolean isOpenReportLog = false;
    /**
     * Marks that a rewarded video needs loading; it is cleared when one is ready and set again on
     * load failure or close.
     */
    private boolean loadReward = true;
    /**
     * Set when a play was requested before an ad was ready, so the rewarded listener's onAdReady
     * shows the ad at once; the timeout runnable clears it.
     */
    private boolean loadForRewardPlay = false;
    private Handler timeOutHandle = null;
    private Runnable timeOutRunnable = null;

    public boolean isInit() {
        return isInit;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    public int getLoadMaxNum() {
        return loadMaxNum;
    }
    public void setLoadMaxNum(int loadMaxNum) {
        this.loadMaxNum = loadMaxNum;
    }

    public boolean isLoadReward() {
        return loadReward;
    }
    public void setLoadReward(boolean loadReward) {
        // Clearing the flag means a load succeeded, so the retry budget is refilled, for example
        // from 2 back to 5; setting the flag leaves the budget untouched.
        if (!loadReward) {
            this.loadMaxNum = MaxLoadNum;
        }
        this.loadReward = loadReward;
    }

    public boolean isLoadForRewardPlay() {
        return loadForRewardPlay;
    }
    public void setLoadForRewardPlay(boolean loadForRewardPlay) {
        this.loadForRewardPlay = loadForRewardPlay;
    }

    public boolean getIsOpenReportLog(){
        return isOpenReportLog;
    }
    public void setOpenReportLog(boolean isOpenReportLog) {
        this.isOpenReportLog = isOpenReportLog;
    }

    public String getExTra() {
        return exTra;
    }
    public void setExTra(String exTra) {
        this.exTra = exTra;
    }

    public String getVersionNo() {
        return versionNo;
    }
    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getUserToken() {
        return userToken;
    }
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public static IronSourceAbility getIronSourceAbility() {
        if (ins == null) {
            ins = new IronSourceAbility();
        }
        return ins;
    }

    public void setPlacement(Placement placement) {
        // Writes through the shared instance, so the value lands on the singleton.
        getIronSourceAbility().mPlacement = placement;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserId() {
        return userId;
    }
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String getTaskId() {
        return taskId;
    }
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
    public Placement getPlacement() {
        return mPlacement;
    }
    public String getAdvertisingId() {
        return advertisingId;
    }
    public void setDynamicUserId(String dynamicUserId) {
        this.dynamicUserId = dynamicUserId;
    }
    public String getDynamicUserId() {
        return dynamicUserId;
    }

    public void onInit(Context context){
        // Checks the SDK integration setup and logs the result before initialization starts.
        IntegrationHelper.validateIntegration(context);
        startIronSourceInitTask();

        IronSource.getAdvertiserId(context);
        // Lets the SDK watch for network connectivity changes.
        IronSource.shouldTrackNetworkState(context, true);
    }

    private String tryReadAdID(){
        try {
            String result = Tools.readSdcard("AdId.txt");
            // Content of two characters or fewer counts as missing, as does any read error, so the
            // caller generates a new id.
            if (result != null && result.length() > 2) {
                return result;
            }
            return "";
        }catch (Exception e){
            return "";
        }
    }

    private void startIronSourceInitTask(){
        advertisingId = tryReadAdID();
        if (advertisingId.equals("")) {
            // No stored id yet: build one from the current time and a random number and persist it
            advertisingId = System.currentTimeMillis() + "" + (int)(100*(Math.random())) + "1";
            Tools.writeSdcard("AdId.txt", advertisingId);
        }
        Log.d(TAG, "startIronSourceInitTask->" + advertisingId);

        // The same id becomes the IronSource user id and the advertisingId sent to Unity.
        initIronSource(APP_KEY, advertisingId);
    }

    private void initIronSource(String appKey, String userId){
        // Registered before init so that the load requested in onInitializationComplete reports
        // its result to the rewarded listener.
        IronSource.setLevelPlayRewardedVideoManualListener(RewardedVideoLevelPlayManualListener.getRewardedVideoManualListener());

        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                try {
                    // Logs each impression to Firebase as ad_impression, with the revenue as a USD
                    // value. It is skipped when Firebase is unavailable, and any exception is only
                    // printed.
                    if (impressionData != null && MainActivity.getInstance().getFirebaseAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("ad_platform", "ironSource");
                        bundle.putString("ad_source", impressionData.getAdNetwork());
                        bundle.putString("ad_format", impressionData.getAdUnit());
                        bundle.putString("ad_unit_name", impressionData.getAdUnit());
                        bundle.putString("currency", "USD");
                        bundle.putDouble("value", impressionData.getRevenue());

                        MainActivity.getInstance().getFirebaseAnalytics().logEvent("ad_impression", bundle);
                        Log.d(TAG, "onImpressionSuccess" + impressionData);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        IronSource.setUserId(userId);

        Map<String, String> serverParam = new HashMap<>();
        // Sends "1" to the rewarded-video server side for release builds and "-1" otherwise.
        serverParam.put("environment", Tools.isRelease() ? "1" : "-1");
        IronSource.setRewardedVideoServerParameters(serverParam);

        IronSource.init(MainActivity.getInstance(), appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                // Guards against a repeated completion callback, so the first load is not
                // requested twice.
                if(IronSourceAbility.getIronSourceAbility().isInit()){
                    return;
                }
                IronSourceAbility.getIronSourceAbility().setInit(true);
                // If a play was requested while init was pending, the load flag is set so the
                // request can be served once an ad is ready.
                if (IronSourceAbility.getIronSourceAbility().isLoadForRewardPlay()) {
                    IronSourceAbility.getIronSourceAbility().setLoadReward(true);
                }
                IronSource.loadRewardedVideo();
            }
        });
    }
    
    public void reportAdState(final String url){
        // Each call starts its own thread, so the HTTP GET stays off the caller's thread. Failures
        // are only printed and not retried, and the url is the relative path built by the
        // listeners.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpAllUtil.httpGet(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void timeOutProcessing(){
        try {
            // Cancels any timeout still pending from an earlier call, so only the newest one can
            // fire.
            if (timeOutHandle != null) {
                timeOutHandle.removeCallbacksAndMessages(null);
                timeOutHandle = null;
            }
            // Handler binds to the calling thread's Looper, so this must run on a thread that has
            // one, such as the main thread. Otherwise the exception is caught and no timeout is
            // set.
            timeOutHandle = new Handler();
            if (timeOutRunnable != null) {
                timeOutHandle.removeCallbacksAndMessages(null);
                timeOutRunnable = null;
            }
            timeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    setLoadForRewardPlay(false);
                    RewardedVideoLevelPlayManualListener.getRewardedVideoManualListener().sendRewardedVideoAdState("-4");
                }
            };
            // If nothing cancels it within 500 ms, the pending play is dropped and Unity receives
            // state "-4".
            timeOutHandle.postDelayed(timeOutRunnable, 500);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void timeOutProcessingClose(){
        try {
            // Nothing is scheduled, so there is nothing to cancel.
            if (timeOutHandle == null) {return;}

            if (timeOutRunnable != null) {
                timeOutHandle.removeCallbacksAndMessages(null);
                timeOutRunnable = null;
            }
            timeOutHandle = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
