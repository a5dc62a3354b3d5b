// Stand-in for the IronSource ads SDK: ads "load" and "show" at once, and every event reaches the
// app only through the listeners it registered, posted to the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";
    private static final int ERROR_NO_ADS_TO_SHOW = 509;

    private static volatile LevelPlayRewardedVideoManualListener rewardedListener = null;
    private static volatile LevelPlayInterstitialListener interstitialListener = null;
    private static final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private static volatile String userId = "";
    private static volatile Map<String, String> rewardedServerParams = new HashMap<>();
    private static volatile boolean rewardedLoaded = false;
    private static volatile boolean interstitialLoaded = false;

    public static void init(Activity activity, String appKey, final InitializationListener listener) {
        Log.d(TAG, "init " + appKey);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete();
                }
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
        synchronized (impressionListeners) {
            impressionListeners.add(listener);
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setRewardedVideoServerParameters(Map<String, String> params) {
        rewardedServerParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
    }

    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void loadRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedLoaded = true;
                LevelPlayRewardedVideoManualListener listener = rewardedListener;
                if (listener != null) {
                    listener.onAdReady(new AdInfo());
                }
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedLoaded;
    }

    public static void showRewardedVideo() {
        if (!rewardedLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    LevelPlayRewardedVideoManualListener listener = rewardedListener;
                    if (listener != null) {
                        listener.onAdShowFailed(noAdsError(), new AdInfo());
                    }
                }
            });
            return;
        }
        rewardedLoaded = false;
        final AdInfo adInfo = new AdInfo();
        final Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoManualListener listener = rewardedListener;
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoManualListener listener = rewardedListener;
                if (listener != null) {
                    listener.onAdRewarded(placement, adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayRewardedVideoManualListener listener = rewardedListener;
                if (listener != null) {
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                interstitialLoaded = true;
                LevelPlayInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onAdReady(new AdInfo());
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialLoaded;
    }

    public static void showInterstitial() {
        if (!interstitialLoaded) {
            post(new Runnable() {
                @Override
                public void run() {
                    LevelPlayInterstitialListener listener = interstitialListener;
                    if (listener != null) {
                        listener.onAdShowFailed(noAdsError(), new AdInfo());
                    }
                }
            });
            return;
        }
        interstitialLoaded = false;
        final AdInfo adInfo = new AdInfo();
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onAdOpened(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onAdShowSucceeded(adInfo);
                }
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                LevelPlayInterstitialListener listener = interstitialListener;
                if (listener != null) {
                    listener.onAdClosed(adInfo);
                }
            }
        });
    }

    private static IronSourceError noAdsError() {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "Show Fail - No ads to show");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
