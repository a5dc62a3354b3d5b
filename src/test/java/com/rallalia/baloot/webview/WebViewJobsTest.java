/*
 * Tests openWebView, which shows a MyWebView dialog with a title and a page and answers the
 * callback with an empty object once the dialog is closed. In landscape the page shows at once;
 * from portrait the job first requests landscape and shows the dialog only after the configuration
 * change arrives. The page's JavaScript bridge, registered as callByJs, starts a view intent for
 * web addresses only.
 */
package com.rallalia.baloot.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.rallalia.baloot.AppStart;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class WebViewJobsTest extends AppTestBase {

    // the game plays in landscape, where a landscape page opens at once
    @Test
    @Config(qualifiers = "land")
    public void openWebViewShowsThePageAndCloseRepliesToUnity() throws Exception {
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        // The activity must stay in landscape and handle orientation changes itself; without
        // CONFIG_ORIENTATION in configChanges Android would recreate it on a turn.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        assertTrue((info.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0);
        send("openWebView", "{\"callbackfun\":\"onWebView\",\"url\":\"https://example.com/help\",\"title\":\"Help\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyWebView);
        assertTrue(dialog.isShowing());
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        WebView webView = dialog.findViewById(R.id.webView);
        assertEquals("https://example.com/help", shadowOf(webView).getLastLoadedUrl());
        // Compatibility mode lets the page load some plain http content inside an https page.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
        // the page's bridge opens web addresses only
        MyWebView bridge = (MyWebView) shadowOf(webView).getJavascriptInterface("callByJs");
        bridge.openApk("baloot://open?deepLinkParams=x");
        assertNull(nextStarted());
        bridge.openApk("https://example.com/game.apk");
        // An https address is started with the address unchanged as the intent's data.
        assertEquals("https://example.com/game.apk", nextStarted().getDataString());
        AppStart.pressClose(dialog);
        // After the close and an idle, the dialog must be hidden and onWebView must get an empty
        // data object.
        idle();
        assertFalse(dialog.isShowing());
        JSONObject reply = reply("onWebView");
        assertEquals(0, reply.getJSONObject("data").length());
    }

    @Test
    public void openWebViewInPortraitTurnsTheGameToLandscape() throws Exception {
        send("openWebView", "{\"callbackfun\":\"onWebView\",\"url\":\"https://example.com/help\",\"title\":\"Help\"}");
        // Without the land qualifier the test runs in portrait, so the job requests landscape
        // before showing anything.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the page shows once the turn is done, however long it takes
        Thread.sleep(300);
        // Switching the qualifiers to land and reporting a configuration change completes the turn
        // the job waits for.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The dialog may appear only after later main-loop turns, so the test polls up to 200
        // times with an idle and a 10 ms sleep each.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyWebView);
    }
}
