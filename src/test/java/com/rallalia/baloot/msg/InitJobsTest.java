package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.rallalia.baloot.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class InitJobsTest extends AppTestBase {

    @Test
    public void initRepliesWithStoreStateAndVersion() throws Exception {
        send("init", "{\"callbackfun\":\"onInit\"}");
        JSONObject data = reply("onInit").getJSONObject("data");
        assertTrue(data.getBoolean("googlePay"));
        assertEquals("", data.getString("guestAccount"));
        assertEquals("81.0", data.getString("apkVersion"));
        assertTrue(activity.isInit());
    }

    @Test
    public void guestUpdateIsGivenBackByInit() throws Exception {
        send("guestUpdate", "{\"callbackfun\":\"onGuest\",\"guestAccount\":\"guest_77\"}");
        send("init", "{\"callbackfun\":\"onInit\"}");
        assertEquals("guest_77", reply("onInit").getJSONObject("data").getString("guestAccount"));
    }

    @Test
    public void initPlatformTakesIdsFromTheGameServerWhenBillingFindsNoProduct() throws Exception {
        // billing answers no product for the price lookup, so the ids come from the server by
        // an empty currency code
        Thread.sleep(1500);
        send("initPlatform", "{\"callbackfun\":\"onPlatform\"}");
        JSONObject data = reply("onPlatform").getJSONObject("data");
        assertEquals(510001, data.getInt("platformId"));
        assertEquals(510001003, data.getInt("agentId"));
        assertEquals("0", data.getString("secondChannel"));
    }

    @Test
    public void hideSplashHidesTheSplashImage() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        send("hideSplash", "{\"callbackfun\":\"onHide\"}");
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
