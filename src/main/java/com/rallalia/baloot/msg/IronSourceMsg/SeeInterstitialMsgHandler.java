/*
 * Handles the request to show an interstitial ad. It stores the ad parameters from the JSON
 * message through SeeRewardMsgHandler.setAdParams and routes IronSource's interstitial callbacks
 * to the shared InterstitialVideoLevelPlayListener. It then shows an ad if one is ready, or starts
 * a load if not.
 */
package com.rallalia.baloot.msg.IronSourceMsg;

import android.util.Log;

import com.rallalia.baloot.adsAbility.IronSource.InterstitialVideoLevelPlayListener;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.msg.IMsgHandler;
import com.rallalia.baloot.utils.Tools;
import com.ironsource.mediationsdk.IronSource;

/**
 * 播放插屏广告
 */
public class SeeInterstitialMsgHandler implements IMsgHandler {

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(Tools.TAG, ELogType.NORMAL_LOG.getTypeValue() + "SeeInterstitial->Msg->:" + msg);
        SeeRewardMsgHandler.setAdParams(msg);
        // The listener is set before both the show and the load, so callbacks from either path
        // reach it.
        IronSource.setLevelPlayInterstitialListener(InterstitialVideoLevelPlayListener.getInterstitialVideoLevelListener());
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
        } else {
            // 加载完成后 onAdReady 通知 Unity(state 2)
            IronSource.loadInterstitial();
        }
    }

    @Override
    public void reset() {

    }
}
