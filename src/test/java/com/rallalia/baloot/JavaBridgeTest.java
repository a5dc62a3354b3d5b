/*
 * Checks how JavaBridge.receiveLua treats malformed messages, and where an error is reported for a
 * message type that has no callback of its own. Messages go through the bridge; replies and
 * started activities are read back.
 */
package com.rallalia.baloot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

public class JavaBridgeTest extends AppTestBase {

    /**
     * Sends raw JSON, unlike send, so messages missing fields or cut short can be sent.
     */
    private void lua(String json) throws Exception {
        JavaBridge.receiveLua(URLEncoder.encode(json, "UTF-8"));
        idle();
    }

    @Test
    public void messagesWithoutTypeOrDataAreDropped() throws Exception {
        // Consumes the resume reply from startup first, so noReply sees only what these messages
        // cause.
        reply("OnReceiveResume");
        lua("{\"data\":{\"callbackfun\":\"onMarket\"}}");
        lua("{\"msgtype\":\"jumpToMarket\"}");
        lua("{\"msgtype\":\"jumpToMarket\",\"data\":\"callbackfun\"}");
        // Cut off mid-object, so the text is not valid JSON.
        lua("{\"msgtype\":\"jumpToMarket\",");
        assertNull(nextStarted());
        assertTrue(noReply(300));
        // the dropped messages left no callback behind, so an error for an unknown type goes nowhere
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertTrue(noReply(300));
    }

    @Test
    public void errorForATypeWithoutCallbackGoesToTheLastCallbackAs1000() throws Exception {
        send("setclipboard", "{\"callbackfun\":\"onClip\",\"text\":\"x\"}");
        // a Facebook login screen answers though fbLogin was never sent: its cancel has no callback
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        JSONObject data = reply("onClip").getJSONObject("data");
        assertEquals("error", data.getString("error"));
        assertEquals("1000_", data.getString("msg"));
        assertTrue(noReply(300));
    }
}
