/*
 * Handles the request to show a rewarded video. The reporting fields from the JSON message are
 * copied into the IronSourceAbility singleton before anything else, so they are in place whatever
 * path follows. Report logging is then switched on. If no video is available, the ability is
 * flagged to play on arrival, its timeout handling starts, and a load is requested.
 */
package com.rallalia.baloot.msg.IronSourceMsg;

import android.util.Log;

import com.rallalia.baloot.adsAbility.IronSource.IronSourceAbility;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.msg.IMsgHandler;
import com.rallalia.baloot.utils.Tools;
import com.ironsource.mediationsdk.IronSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放激励视频
 */
public class SeeRewardMsgHandler implements IMsgHandler {

    @Override
    public void handleMsg(EMsgType type, String msg) {
        Log.e(Tools.TAG, ELogType.NORMAL_LOG.getTypeValue() + "SeeReward->Msg->:" + msg);
        setAdParams(msg);
        IronSourceAbility ability = IronSourceAbility.getIronSourceAbility();
        ability.setOpenReportLog(true);
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
        } else {
            // 未就绪:加载完成后自动播放,超时则取消
            ability.setLoadForRewardPlay(true);
            ability.timeOutProcessing();
            IronSource.loadRewardedVideo();
        }
    }

    // 把广告上报需要的参数存入 IronSourceAbility
    static void setAdParams(String msg) {
        IronSourceAbility ability = IronSourceAbility.getIronSourceAbility();
        try {
            JSONObject data = new JSONObject(msg);
            ability.setUserId(data.optString("userId"));
            ability.setMoney(data.optString("money"));
            ability.setTaskId(data.optString("taskId"));
            ability.setUserToken(data.optString("userToken"));
            ability.setVersionNo(data.optString("versionNo"));
            ability.setExTra(data.optString("exTra"));
            ability.setDynamicUserId(data.optString("dynamicUserId"));
        } catch (JSONException e) {
            Log.e(Tools.TAG, ELogType.ERROR.getTypeValue() + "AdParams->" + msg);
        }
    }

    @Override
    public void reset() {

    }
}
