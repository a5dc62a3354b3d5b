// Stand-in for the IronSource ads SDK: ads "load" and "show" at once, and every event reaches the
// app only through the listeners it registered, posted to the main looper; each shown ad's
// impression goes to the impression listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every load succeeds on the next main-looper turn, and every show runs its whole event sequence
 * inside one posted runnable, with no network and no ad on screen, while the real SDK fetches ads
 * and calls back as they actually load, show and close.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static volatile LevelPlayRewardedVideoManualListener rewardedListener = null;
    private static volatile LevelPlayInterstitialListener interstitialListener = null;
    private static volatile boolean rewardedLoaded = false;
    private static volatile boolean interstitialLoaded = false;
    private static volatile List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();

    public static void init(Activity activity, String appKey, final InitializationListener listener) {
        Log.d(TAG, "init " + appKey);
        post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }

    public static void setRewardedVideoServerParameters(Map<String, String> params) {
        Log.d(TAG, "setRewardedVideoServerParameters " + params);
    }

    /**
     * Always empty here, where the SDK returns the device's advertising id.
     */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    /**
     * Ignored here; the SDK uses this setting to follow connectivity changes.
     */
    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void loadRewardedVideo() {
        post(() -> {
            rewardedLoaded = true;
            LevelPlayRewardedVideoManualListener listener = rewardedListener;
            if (listener != null) {
                listener.onAdReady(new AdInfo());
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedLoaded;
    }

    /** Opened, rewarded and closed, in that order; with nothing loaded, show failed. */
    public static void showRewardedVideo() {
        final boolean loaded = rewardedLoaded;
        rewardedLoaded = false;
        final AdInfo adInfo = new AdInfo();
        post(() -> {
            LevelPlayRewardedVideoManualListener listener = rewardedListener;
            if (listener == null) {
                return;
            }
            if (!loaded) {
                listener.onAdShowFailed(noAdsError(), adInfo);
                return;
            }
            listener.onAdOpened(adInfo);
            impression("rewarded_video", adInfo);
            // A fixed placement with a reward of one is given whatever the app configured, where
            // the SDK reports the placement's own reward.
            listener.onAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1), adInfo);
            listener.onAdClosed(adInfo);
        });
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialLoaded = true;
            LevelPlayInterstitialListener listener = interstitialListener;
            if (listener != null) {
                listener.onAdReady(new AdInfo());
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    /** Opened, show succeeded and closed, in that order; with nothing loaded, show failed. */
    public static void showInterstitial() {
        final boolean loaded = interstitialLoaded;
        interstitialLoaded = false;
        final AdInfo adInfo = new AdInfo();
        post(() -> {
            LevelPlayInterstitialListener listener = interstitialListener;
            if (listener == null) {
                return;
            }
            if (!loaded) {
                listener.onAdShowFailed(noAdsError(), adInfo);
                return;
            }
            listener.onAdOpened(adInfo);
            impression("interstitial", adInfo);
            listener.onAdShowSucceeded(adInfo);
            listener.onAdClosed(adInfo);
        });
    }

    private static void impression(String adUnit, AdInfo adInfo) {
        ImpressionData data = new ImpressionData("ironSource", adUnit, adInfo.getRevenue());
        for (ImpressionDataListener listener : impressionListeners) {
            listener.onImpressionSuccess(data);
        }
    }

    private static IronSourceError noAdsError() {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail - No ads to show");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
