/*
 * Exercises the startup jobs by sending each message with a callback name and reading the JSON
 * answered under that name. The init reply reports store availability, the stored guest account
 * and the app version, and guestUpdate feeds the value init later returns, so the order of calls
 * within a test matters. The platform tests clear MainActivity's static instance and build it
 * again, so startup runs once more against a changed server address or cache file. Other tests
 * check that a rebuilt activity becomes the current instance and that hideSplash hides the topmost
 * content child.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.utils.Tools;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class InitJobsTest extends AppTestBase {

    @Test
    public void initRepliesWithStoreStateAndVersion() throws Exception {
        // A fresh app has no guest account yet, so the empty string is expected; the test also
        // requires init to mark the activity as initialised.
        send("init", "{\"callbackfun\":\"onInit\"}");
        JSONObject data = reply("onInit").getJSONObject("data");
        assertTrue(data.getBoolean("googlePay"));
        assertEquals("", data.getString("guestAccount"));
        assertEquals("81.0", data.getString("apkVersion"));
        assertTrue(activity.isInit());
    }

    @Test
    public void guestUpdateIsGivenBackByInit() throws Exception {
        // guestUpdate's own reply is never read; only init's later answer is checked, which shows
        // the value is kept between the two jobs.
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
    public void initPlatformTakesTheIdsOfARetriedLookup() throws Exception {
        platformCache();
        // An empty cache file leaves the rebuilt activity nothing cached to read, so the ids it
        // ends with must come from the lookup.
        Tools.writeSdcard("EgPlatform.txt", "");
        // a server that fails the first lookup and answers the retry
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"ret\":0,\"data\":{\"platformId\":7,\"agentId\":8}}".getBytes("UTF-8");
            // The counter makes the first request answer HTTP 500 and every later one 200, all
            // with the same body, so ids of 7 and 8 can only come from a retry.
            exchange.sendResponseHeaders(asked.getAndIncrement() == 0 ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("baloot.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // Clearing the static instance lets buildActivity create a new MainActivity whose startup
        // reads the baloot.server property set just above.
        setStatic(MainActivity.class, "_instance", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        platformCache();
        // The server stays up until after the second platformCache call; initPlatform is sent with
        // the server gone, so its answer cannot come from a new request.
        server.stop(0);
        send("initPlatform", "{\"callbackfun\":\"onPlatform\"}");
        JSONObject data = reply("onPlatform").getJSONObject("data");
        assertEquals(7, data.getInt("platformId"));
        assertEquals(8, data.getInt("agentId"));
    }

    @Test
    public void theGameStartsAgainAfterItsActivityWasDestroyed() throws Exception {
        // Destroying the first activity before building a second checks that getInstance then
        // names the new one and that init still works on it.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(again, MainActivity.getInstance());
        send("init", "{\"callbackfun\":\"onInit\"}");
        assertTrue(again.isInit());
    }

    @Test
    public void hideSplashHidesTheSplashImage() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash is taken to be the last child of the content view; it must be VISIBLE before
        // hideSplash and INVISIBLE, not GONE, afterwards, with the activity still running.
        View splash = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, splash.getVisibility());
        send("hideSplash", "{\"callbackfun\":\"onHide\"}");
        assertEquals(View.INVISIBLE, splash.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
