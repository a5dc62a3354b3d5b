/*
 * Covers push messages and deep links. push builds a RemoteMessage bundle and hands it to a new
 * FirebaseService, which posts a notification only while the game is paused; the notification's
 * custom view holds a title line and a text line. Tapping the notification delivers its saved
 * intent to the activity, after which friendOfflineInfo answers the pushed data once and then
 * 6000_. A deep link opened through DeepLinkActivity reaches Unity as a NormalCallBack message,
 * straight away after init or held until init has replied.
 */
package com.rallalia.baloot.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.DeepLinkActivity;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushAndLinkTest extends AppTestBase {

    private static void push(String body, String text, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "fcm-sender");
        // A null body or text leaves the key out of the bundle, so the service sees it as missing
        // rather than empty.
        if (body != null) bundle.putString("gcm.notification.body", body);
        if (text != null) bundle.putString("text", text);
        bundle.putString("data", data);
        // Each push goes to a newly created service instance.
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The title and text lines of the notification's own view. */
    private String shown(Notification notification) {
        // The RemoteViews is inflated into a throwaway parent so its two text views can be read as
        // title|text.
        View view = notification.contentView.apply(activity, new FrameLayout(activity));
        return ((TextView) view.findViewById(R.id.textView)).getText() + "|" + ((TextView) view.findViewById(R.id.textView2)).getText();
    }

    @Test
    public void friendOfflineInfoWithoutAPushIsAnError() throws Exception {
        send("friendOfflineInfo", "{\"callbackfun\":\"onFriend\"}");
        // No push was tapped, so there is nothing to hand over and the answer is 6000_.
        assertEquals("6000_", reply("onFriend").getJSONObject("data").getString("msg"));
    }

    @Test
    public void tappedPushGivesFriendOfflineInfoItsDataOnce() throws Exception {
        // Pausing first takes the game out of the foreground, which the push needs before it posts
        // a notification.
        controller.pause();
        push("Sara\nYour turn", null, "{\"title\":\"Baloot\",\"notificationId\":\"n1\",\"msgType\":\"friend\",\"data\":{\"roomId\":77}}");
        Notification notification = notifications().get(0);
        // The body's first line becomes the title and the rest the text; the data's title is not
        // used when the body has a newline.
        assertEquals("Sara|Your turn", shown(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        controller.newIntent(tap).resume();
        send("friendOfflineInfo", "{\"callbackfun\":\"onFriend\"}");
        // Here data arrives as a JSON string, not an object, so it is parsed a second time; the
        // reply carries isPause 2 beside the pushed roomId.
        JSONObject data = new JSONObject(reply("onFriend").getString("data"));
        assertEquals(77, data.getInt("roomId"));
        assertEquals(2, data.getInt("isPause"));
        send("friendOfflineInfo", "{\"callbackfun\":\"onFriend\"}");
        // The data is handed out once only; a second request is answered with 6000_.
        assertEquals("6000_", reply("onFriend").getJSONObject("data").getString("msg"));
    }

    @Test
    public void pushTitleAndTextAndForegroundRule() throws Exception {
        // in the foreground no notification is posted
        push("Sara\nYour turn", null, "{}");
        assertEquals(0, notifications().size());
        controller.pause();
        // no newline: the title comes from the data; no notification body: the text from "text"
        push(null, "Come back", "{\"title\":\"Baloot night\"}");
        assertEquals("Baloot night|Come back", shown(notifications().get(0)));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // neither a body nor "text": an empty text line
        manager.cancelAll();
        push(null, null, "{\"title\":\"Baloot night\"}");
        assertEquals("Baloot night|", shown(notifications().get(0)));
        // no title in the data: the app name, and the rest of the data still read
        manager.cancelAll();
        push("Your turn", null, "{\"data\":{\"chatMsgType\":1}}");
        // With no newline in the body and no title in the data, the title is the app name and the
        // whole body forms the text, here behind a leading prefix while data holds chatMsgType.
        assertEquals("Baloot|\uD83D\uDC9FYour turn", shown(notifications().get(0)));
    }

    @Test
    public void deepLinkAfterInitIsHandedOver() throws Exception {
        send("init", "{\"callbackfun\":\"onInit\"}");
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("baloot://open?deepLinkParams=abc"))).setup().get();
        JSONObject data = reply("NormalCallBack").getJSONObject("data");
        assertEquals("handleDeepLinkParams", data.getString("msgType"));
        assertEquals("abc", data.getString("query"));
        // Besides handing the query over, the link activity starts MainActivity and finishes
        // itself.
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        assertTrue(link.isFinishing());
    }

    @Test
    public void deepLinkBeforeInitWaitsForInit() throws Exception {
        // The link is opened before init has run, so its query must be held until init.
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("baloot://open?deepLinkParams=abc"))).setup();
        send("init", "{\"callbackfun\":\"onInit\"}");
        // nothing went out before init's own reply
        reply("onInit");
        assertEquals("abc", reply("NormalCallBack").getJSONObject("data").getString("query"));
    }
}
