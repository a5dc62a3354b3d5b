/*
 * Covers the share jobs: each request carries the link and a URL-encoded paramJsonStr whose
 * shareTo picks the target app, plus an optional title used as a format pattern around the link.
 * Sharing is checked through the next started intent, an ACTION_SEND with a target package and the
 * text extra. WhatsApp is made present by adding its package to the shadow package manager;
 * without it, sharing to it answers 100_.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.rallalia.baloot.AppTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class ShareJobsTest extends AppTestBase {
    private static final String LINK = "https://game.example/s/1";
    // paramJsonStr comes URL-encoded: {} and {"shareTo":2}
    private static final String NO_TARGET = "%7B%7D";
    private static final String TO_WHATSAPP = "%7B%22shareTo%22%3A2%7D";

    /**
     * A null title is left out of the JSON entirely, so tests can tell an absent title from an
     * empty one.
     */
    private String share(String paramJsonStr, String title) {
        return "{\"callbackfun\":\"onShare\",\"shareUrl\":\"" + LINK + "\",\"paramJsonStr\":\"" + paramJsonStr + "\""
                + (title == null ? "" : ",\"title\":\"" + title + "\"") + "}";
    }

    private void installWhatsApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private void assertSent(String packageName, String text) {
        // If nothing was started, sent is null and the next line fails with a
        // NullPointerException.
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(packageName, sent.getPackage());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The link reply; with no share callback known, each request is first answered with 1000_. */
    private String linkReply() throws Exception {
        JSONObject data;
        do {
            data = reply("onLink").getJSONObject("data");
        } while (data.has("error"));
        return data.getString("link");
    }

    @Test
    public void shareWithoutTargetOpensTheFacebookDialog() throws Exception {
        send("share", share(NO_TARGET, "Join %s"));
        // With no shareTo the send intent has no package and carries the bare link, even though a
        // title was given.
        assertSent(null, LINK);
    }

    @Test
    public void createGeneratorLinkRepliesTheLinkFormattedByTheTitle() throws Exception {
        send("create_generator_link", share(TO_WHATSAPP, null).replace("onShare", "onLink"));
        // Without a title the link comes back unchanged; with "Join %s" it becomes "Join "
        // followed by the link.
        assertEquals(LINK, linkReply());
        send("create_generator_link", share(NO_TARGET, "Join %s").replace("onShare", "onLink"));
        assertEquals("Join " + LINK, linkReply());
    }

    @Test
    public void jumpOtherShareNeedsWhatsAppInstalled() throws Exception {
        send("share", share(TO_WHATSAPP, null));
        assertEquals("100_", reply("onShare").getJSONObject("data").getString("msg"));
        send("jumpOtherShare", "{\"callbackfun\":\"onJump\",\"shareTo\":2,\"link\":\"hi\"}");
        // While WhatsApp is missing, jumpOtherShare answers under onShare, not under its own
        // onJump callback.
        assertEquals("100_", reply("onShare").getJSONObject("data").getString("msg"));
        installWhatsApp();
        send("jumpOtherShare", "{\"callbackfun\":\"onJump\",\"shareTo\":2,\"link\":\"hi\"}");
        assertSent("com.whatsapp", "hi");
    }

    @Test
    public void shareToInParamsPicksTheAppAndBadParamsGiveAnError() throws Exception {
        installWhatsApp();
        // no title was ever given: the bare link
        send("share", share(TO_WHATSAPP, null));
        assertSent("com.whatsapp", LINK);
        send("share", share(TO_WHATSAPP, "Join %s"));
        assertSent("com.whatsapp", "Join " + LINK);
        send("share", share("not-json", null));
        // A paramJsonStr that is not JSON yields an error field holding "error".
        assertEquals("error", reply("onShare").getJSONObject("data").getString("error"));
    }
}
