/*
 * Checks that report jobs reach AppsFlyer and the Facebook app events logger, read back from log
 * entries under the AppsFlyer and AppEventsLogger tags. Each job name maps to an event name, and a
 * user id given with one event is kept and attached to later events that carry none. Purchase
 * reports take the order id sent with an earlier googlePay request together with the kept user id.
 */
package com.rallalia.baloot.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rallalia.baloot.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class ReportJobsTest extends AppTestBase {

    /** What the AppsFlyer or Facebook stand-in logged since the app started. */
    private static List<String> logged(String tag, String prefix) {
        // Keeps only the messages that start with the prefix, in log order, so list indexes follow
        // the order the events were sent.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    @Test
    public void eventsReachAppsFlyerAndFacebookUnderTheirNamesWithTheUserId() throws Exception {
        send("eventLogin", "{\"callbackfun\":\"onEv\",\"userId\":\"u7\"}");
        send("eventClick", "{\"callbackfun\":\"onEv\"}");
        send("eventRegister", "{\"callbackfun\":\"onEv\",\"userId\":\"u8\"}");
        send("eventeffective", "{\"callbackfun\":\"onEv\",\"userId\":\"u9\"}");
        List<String> af = logged("AppsFlyer", "logEvent ");
        // All four jobs reach AppsFlyer: eventLogin as login_game, eventClick as click_game,
        // eventRegister as register_account and eventeffective as effective_account.
        assertEquals(4, af.size());
        String[] names = {"login_game", "click_game", "register_account", "effective_account"};
        // eventClick carries no userId, so it reports u7, the id given with the login before it.
        String[] users = {"u7", "u7", "u8", "u9"};
        for (int i = 0; i < 4; i++) {
            assertTrue(af.get(i), af.get(i).startsWith("logEvent " + names[i] + " {"));
            assertTrue(af.get(i), af.get(i).contains("user_id=" + users[i]));
        }
        List<String> fb = logged("AppEventsLogger", "logEvent ");
        assertEquals(4, fb.size());
        // The Facebook side records the same four events; only the click is checked in detail.
        assertTrue(fb.get(1), fb.get(1).startsWith("logEvent click_game ") && fb.get(1).contains("user_id=u7"));
        // an event without a userId keeps the last one
        send("eventLogin", "{\"callbackfun\":\"onEv\"}");
        // Index 4 is the fifth AppsFlyer event; it carries u9, the last id given.
        String again = logged("AppsFlyer", "logEvent ").get(4);
        assertTrue(again, again.contains("user_id=u9"));
    }

    @Test
    public void normalEventIsReportedUnderTheNameInItsData() throws Exception {
        send("onNormalEvent", "{\"callbackfun\":\"onEv\",\"data\":\"level_up\"}");
        // no name, nothing to report
        send("onNormalEvent", "{\"callbackfun\":\"onEv\"}");
        List<String> af = logged("AppsFlyer", "logEvent ");
        // The second request names no event, so only level_up is logged.
        assertEquals(1, af.size());
        assertTrue(af.get(0), af.get(0).startsWith("logEvent level_up {"));
    }

    @Test
    public void chargeAndResourceReportsCarryOrderAmountUserAndRes() throws Exception {
        send("eventLogin", "{\"callbackfun\":\"onEv\",\"userId\":\"u7\"}");
        send("googlePay", "{\"callbackfun\":\"onPay\",\"sku\":\"gold_1\",\"centerOrderId\":\"ord9\",\"price\":\"499\"}");
        send("eventChargeSend", "{\"callbackfun\":\"onCharge\"}");
        // eventChargeSend carries no data of its own; the order id ord9 comes from the googlePay
        // request above and the user id from the login.
        String purchase = logged("AppsFlyer", "logEvent af_purchase ").get(0);
        assertTrue(purchase, purchase.contains("af_order_id=ord9") && purchase.contains("af_revenue=4.99")
                && purchase.contains("user_id=u7") && purchase.contains("af_currency=USD"));
        String fbPurchase = logged("AppEventsLogger", "logPurchase ").get(0);
        assertTrue(fbPurchase, fbPurchase.startsWith("logPurchase 4.99 USD ") && fbPurchase.contains("fb_order_id=ord9"));
        send("report_addRes", "{\"callbackfun\":\"onRes\",\"res\":\"hall_bg.png\"}");
        // report_addRes is logged under its own job name, with the res value in its data.
        String res = logged("AppsFlyer", "logEvent report_addRes ").get(0);
        assertTrue(res, res.contains("hall_bg.png"));
    }
}
