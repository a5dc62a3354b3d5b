/*
 * Plays ad requests through the bridge and checks the sequence of IronSourceAdvertCallback states
 * each one produces. It also checks the Firebase impression log and the event reports sent to the
 * game server. freshAdSdk resets the ad SDK statics; JUnit runs it after AppTestBase.startApp,
 * because superclass @Before methods come first.
 */
package com.rallalia.baloot.adsAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ironsource.mediationsdk.IronSource;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.JavaBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdJobsTest extends AppTestBase {

    @Before
    public void freshAdSdk() throws Exception {
        // the IronSource stand-in keeps loaded ads and listeners in statics
        setStatic(IronSource.class, "rewardedLoaded", false);
        setStatic(IronSource.class, "interstitialLoaded", false);
        setStatic(IronSource.class, "rewardedListener", null);
        setStatic(IronSource.class, "interstitialListener", null);
        // A new empty list, so listeners added by earlier tests are not called.
        setStatic(IronSource.class, "impressionListeners", new CopyOnWriteArrayList<>());
    }

    /** The states of the next n IronSourceAdvertCallback replies, which must be for adType. */
    private String states(int n, String adType) throws Exception {
        // Joins the states with single spaces: replies with states 1, 3 and 0 give "1 3 0". Any
        // reply for another adType fails the test.
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < n; i++) {
            JSONObject data = reply("IronSourceAdvertCallback").getJSONObject("data");
            assertEquals(adType, data.getString("adType"));
            states.append(i == 0 ? "" : " ").append(data.getString("state"));
        }
        return states.toString();
    }

    @Test
    public void rewardIsReadyAfterHideSplashThenPlays() throws Exception {
        send("hideSplash", "{\"callbackfun\":\"onHide\"}");
        // hideSplash starts loading a rewarded ad, so one state 2 reply comes before any ask.
        assertEquals("2", states(1, "adSeeReward"));
        send("adSeeReward", "{\"callbackfun\":\"onAd\"}");
        // opened, rewarded, closed, and the next ad is loaded
        assertEquals("1 3 0 2", states(4, "adSeeReward"));
        // the shown ad's impression reaches Firebase
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log ->
                log.msg.startsWith("logEvent ad_impression ") && log.msg.contains("ad_format=rewarded_video")));
    }

    @Test
    public void rewardAskedWhileIronSourceStartsPlaysWhenLoaded() throws Exception {
        // Sent without idling, so hideSplash has not run when adSeeReward arrives; send's idle
        // then runs both.
        JavaBridge.receiveLua(URLEncoder.encode("{\"msgtype\":\"hideSplash\",\"data\":{\"callbackfun\":\"onHide\"}}", "UTF-8"));
        send("adSeeReward", "{\"callbackfun\":\"onAd\"}");
        // 100: the pending play starts; 2: init's own load; then the play and the reload
        assertEquals("100 2 1 3 0 2", states(6, "adSeeReward"));
    }

    @Test
    public void rewardAskedBeforeIronSourceStartsTimesOutEachTime() throws Exception {
        send("adSeeReward", "{\"callbackfun\":\"onAd\"}");
        // Asked before hideSplash, the only state reported is -4.
        assertEquals("-4", states(1, "adSeeReward"));
        // no listener heard that load; with still no ad, the next ask times out too
        setStatic(IronSource.class, "rewardedLoaded", false);
        send("adSeeReward", "{\"callbackfun\":\"onAd\"}");
        assertEquals("-4", states(1, "adSeeReward"));
    }

    @Test
    public void rewardPlayIsReportedToTheGameServer() throws Exception {
        send("hideSplash", "{\"callbackfun\":\"onHide\"}");
        send("adSeeReward", "{\"callbackfun\":\"onAd\",\"userId\":\"u7\",\"taskId\":\"t3\",\"money\":\"50\",\"exTra\":\"x\"}");
        String[] reasons = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each play yields four eventType 18 reports; only the first character of eventReason
            // is kept.
            String report = nextLine("report eventType=18&eventReason=", 5000);
            assertNotNull(report);
            // %3A is an encoded colon, so extraData joins taskId, money, 0.0 and exTra in that
            // order.
            assertTrue(report, report.contains("&extraData=t3%3A50%3A0.0%3Ax&userId=u7&"));
            reasons[i] = report.substring(0, 1);
        }
        // Sorted because the reports may arrive in any order.
        Arrays.sort(reasons);
        // failure-or-close (0), open (1), reward (2), close (3)
        assertEquals("[0, 1, 2, 3]", Arrays.toString(reasons));
    }

    @Test
    public void interstitialLoadsThenShows() throws Exception {
        send("adSeeInterstitial", "{\"callbackfun\":\"onAd\"}");
        // The first interstitial ask only loads and answers state 2; the second ask plays it.
        assertEquals("2", states(1, "adSeeInterstitial"));
        send("adSeeInterstitial", "{\"callbackfun\":\"onAd\"}");
        assertEquals("1 3 0 2", states(4, "adSeeInterstitial"));
    }
}
