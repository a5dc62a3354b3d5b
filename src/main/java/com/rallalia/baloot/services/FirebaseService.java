/*
 * Turns each incoming push message into a custom-layout notification and hands refreshed
 * registration tokens to PushNotificationUtil. onMessageReceived takes the body from the
 * notification payload or the data "text" field, and the extra JSON from the data "data" field,
 * then passes both to sendNotificationExtra. That method reads the title, icon and chat type from
 * the JSON, reports the message id through PushNotificationUtil, and fills a RemoteViews layout.
 * The icon is either a downloaded image cropped by LoadImage plus a mask, or a numbered local
 * drawable. A notification is posted only when MainActivity is absent or paused. Posted ids go
 * into the static notifyList, which the static cleanMsgNotify cancels and empties.
 */
package com.rallalia.baloot.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.R;
import com.rallalia.baloot.utils.PushNotificationUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseService extends FirebaseMessagingService {
    /**
     * Static so the static cleanMsgNotify can use it; it stays null until sendNotificationExtra
     * first gets this far, and until then cleanMsgNotify does nothing.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Holds only notifications that were actually posted; it is created on the first save and
     * emptied by cleanMsgNotify.
     */
    private static List<PushStructure> notifyList;

    /**
     * Each refreshed token is logged and passed to PushNotificationUtil.flashPushToken; nothing is
     * stored here.
     */
    @Override
    public void onNewToken(String token) {
        Log.e("MessagingService ", "Refreshed token: " + token);

        PushNotificationUtil.flashPushToken(token);
    }

    /**
     * Every received message ends in a call to sendNotificationExtra, which decides whether
     * anything is shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("onMessageReceived", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        String messageBody = "";
        if (remoteMessage.getNotification() != null) {
            messageBody = remoteMessage.getNotification().getBody();
        }
        Log.e("onMessageReceived", "Message Notification Body: " + messageBody);
        Log.e("onMessageReceived", "Message data text: " + remoteMessage.getData().get("text"));

        // Falls back to the data "text" field when the notification body is missing or empty;
        // with neither, the body is "".
        if (messageBody == null || "".equals(messageBody)) {
            messageBody = remoteMessage.getData().getOrDefault("text", "");
        }

        // A missing "data" entry becomes "", which makes sendNotificationExtra skip both the JSON
        // parsing and the intent extra.
        String extraData = remoteMessage.getData().get("data");
        if (extraData == null) {
            extraData = "";
        }

        sendNotificationExtra(messageBody, extraData);
    }

    /**
     * Passes no extra JSON, so the title stays the app name unless the body contains a newline.
     */
    private void sendNotification(String messageBody) {
        sendNotificationExtra(messageBody, "");
    }

    // 推送，支持图片
    private void sendNotificationExtra(String messageBody, String extraData) {
        // The same random value is the notification id, the PendingIntent request code and the id
        // that cleanMsgNotify later cancels.
        int notificationId = new Random().nextInt();
        String channelId = getString(R.string.default_notification_channel_id);
        String title = getString(R.string.app_name);
        // The value -1 means no chat type; only the values 1 and 3 change how the body is shown.
        int chatMsgType = -1;
        String imgUrl = "";
        // 纯数字的friendIcon表示本地图标编号
        String iconId = "";

        //需要获取推送信息id发送给服务器，作为打点
        String messageId = "";
        String msgType = "";

        // Example extraData
        // {"title":"T","notificationId":"n1","msgType":"m","data":{"friendIcon":"12","chatMsgType":3}}:
        // the title becomes "T", iconId becomes "12", imgUrl becomes "", chatMsgType becomes 3,
        // and receiveMessageHttp("n1","m") is called.
        Intent intent = new Intent(this, MainActivity.class);
        if (!extraData.equals("")) {
            try {
                // The raw JSON goes on the intent before it is parsed, so MainActivity still gets
                // it if parsing later fails.
                intent.putExtra("notificationData", extraData);
                JSONObject extraObj = new JSONObject(extraData);
                // Without a "title" key the app name stays the title.
                if (extraObj.has("title")) {
                    title = extraObj.getString("title");
                }
                // optJSONObject gives null when "data" is missing or is not an object, and then
                // the icon and chat type keep their defaults.
                JSONObject jData = extraObj.optJSONObject("data");
                if (jData != null) {
                    imgUrl = jData.optString("friendIcon");
                    // An all-digit friendIcon selects a local drawable; for example "12" is later
                    // looked up as img_icon_12. Any other non-empty value is treated as an image
                    // URL.
                    if (imgUrl.matches("[0-9]+")) {
                        iconId = imgUrl;
                        imgUrl = "";
                    }
                    if (jData.optString("chatMsgType") != null) {
                        chatMsgType = jData.optInt("chatMsgType");
                    }
                }

                // getString throws when either key is missing. The empty catch then skips
                // receiveMessageHttp but keeps the title, icon and chat type already read.
                messageId = extraObj.getString("notificationId");
                msgType = extraObj.getString("msgType");

                PushNotificationUtil.receiveMessageHttp(messageId, msgType);


            } catch (JSONException e) {
            }
        }

        //标题-内容结构的通知，用“\n”来分割
        String[] lines = messageBody.split("\\n");
        // With two or more lines, the first line replaces any JSON title and the second becomes
        // the body. For example, "Ali\nHello\nBye" gives the title "Ali" and the body "Hello", and
        // "Bye" is dropped.
        if (lines.length > 1) {
            title = lines[0];
            messageBody = lines[1];
        }

        // CLEAR_TOP reuses an existing MainActivity by clearing the activities above it, so no
        // second copy is stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // ONE_SHOT lets the intent fire once; IMMUTABLE stops the receiving side from changing the
        // extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);


        //如果是安卓8以上需要通知通道
        try {
            // Below Android 8 the class lookup throws and the empty catch skips the channel step.
            // Otherwise a channel is created under the fixed channel id, named after the current
            // title, at maximum importance.
            if (Class.forName("android.app.NotificationChannel") != null) {
                String channelName = title;
                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(mChannel);
            }
        } catch (Exception e) {
        }

        // Any exception while building or posting is printed, and the message is then dropped with
        // no notification.
        try {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Initialize a custom Layout.
            RemoteViews layout = new RemoteViews(getPackageName(), R.layout.layout_notification);
            layout.setTextViewText(R.id.textView, title);
            // Types 1 and 3 each put their own fixed symbol in front of the body; every other
            // value, including -1, shows the plain body.
            switch (chatMsgType) {
                case 1:
                    layout.setTextViewText(R.id.textView2, "\uD83D\uDC9F" + messageBody);
                    break;
                case 3:
                    layout.setTextViewText(R.id.textView2, "\uD83C\uDFA4" + messageBody);
                    break;
                default:
                    layout.setTextViewText(R.id.textView2, messageBody);
                    break;

            }
            layout.setImageViewResource(R.id.imageView2, R.drawable.ic_icon);

            // The icon is chosen in this order: a downloaded URL image, then a numbered local
            // drawable, then img_icon. A failed download or a failed lookup also falls back to
            // img_icon.
            if (!imgUrl.equals("")) {
                // The download blocks this call for up to the connect and read timeouts set in
                // LoadImage.
                Bitmap bImage = LoadImage(imgUrl);

                if (bImage != null)//如果Load到了img
                {
                    int width = bImage.getWidth();
                    int height = bImage.getHeight();
                    Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newBitmap);
                    Paint paint = new Paint();
                    Rect rect = new Rect(0, 0, width, height);
                    RectF rectF = new RectF(new Rect(0, 0, width, height));
                    // A corner radius equal to the width is more than half of either side, so the
                    // corners are fully rounded; for example, a 100×100 image becomes a circle.
                    float roundPx = width;
                    paint.setAntiAlias(true);
                    // The new bitmap starts fully transparent, so pixels outside the rounded shape
                    // stay see-through.
                    canvas.drawARGB(0, 0, 0, 0);
                    paint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

                    // SRC_IN keeps image pixels only where the white shape was drawn, which clips
                    // the image to that shape.
                    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                    paint.setXfermode(xfermode);
                    Rect src = new Rect(0,0,width,height);
                    canvas.drawBitmap(bImage, src, rect, paint);
                    layout.setImageViewBitmap(R.id.imageView, newBitmap);
                } else {
                    layout.setImageViewResource(R.id.imageView, R.drawable.img_icon);
                }


            } else if (!iconId.equals("")) {
                // getIdentifier returns 0 when no drawable has that name; for example,
                // "img_icon_99" with no such resource falls back to img_icon.
                String imageId = "img_icon_" + iconId;
                int resId = getResources().getIdentifier(imageId, "drawable", getPackageName());
                if (resId != 0) {
                    layout.setImageViewResource(R.id.imageView, resId);
                } else {
                    layout.setImageViewResource(R.id.imageView, R.drawable.img_icon);
                }


            } else {
                layout.setImageViewResource(R.id.imageView, R.drawable.img_icon);
            }


            // Tapping fires the one-shot intent and auto-cancel removes the notification; the
            // custom layout is attached below as the content view.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setColor(Color.TRANSPARENT)

                    .setWhen(System.currentTimeMillis())


                    .setAutoCancel(true)


                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            notificationBuilder.setCustomContentView(layout).setSmallIcon(R.drawable.ic_stat_ic_notification);


            // The manager is cached on first use so that the static cleanMsgNotify can reach it
            // later.
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
            }


            // The notification is shown only when no MainActivity instance exists or
            // getIsOnPause() returns 1. Otherwise it is neither posted nor recorded.
            if (MainActivity.getInstance() == null || (MainActivity.getInstance() != null && MainActivity.getInstance().getIsOnPause() == 1)) {//如果游戏未打开或者在后台，才显示推送
                mNotificationManager.notify(notificationId, notificationBuilder.build());
                PushStructure pushStructure = new PushStructure();
                pushStructure.setMessage(messageBody);
                pushStructure.setNotifyId(notificationId);
                pushStructure.setExtraData(extraData);
                // Only posted notifications are recorded, so cleanMsgNotify cancels exactly those.
                saveNotification(pushStructure);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 从url中获取资源
    private Bitmap LoadImage(String url) {
        // Returns null for a non-200 response, for any IOException (a malformed URL, a timeout or
        // an error status included), or when BitmapFactory cannot decode the bytes.
        try {
            URL url_ = new URL(url);
            //打开连接
            HttpURLConnection conn = (HttpURLConnection) url_.openConnection();
            //设置请求的方式
            conn.setConnectTimeout(5000);
            // Connecting and reading each give up after 5000 ms by throwing an IOException, which
            // leads to the null return.
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            InputStream inStream = conn.getInputStream();

            //对获取到的输入流进行读取
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                // The whole body is buffered in 1 KB chunks, because decodeByteArray needs the
                // complete array.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inStream.close();
                byte[] data = outStream.toByteArray();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The shared static list is created on the first save and only grows until cleanMsgNotify
     * runs.
     */
    private void saveNotification(PushStructure pushStructure) {
        if (notifyList == null) {
            notifyList = new ArrayList<>();
        }

        notifyList.add(pushStructure);
    }

    /**
     * Synchronized on the class; it cancels every recorded notification and empties the list.
     */
    public synchronized static void cleanMsgNotify() {
        if (mNotificationManager != null && notifyList != null && notifyList.size() != 0) {
            // The loop walks from the end, so remove(i) never shifts an entry that has not yet
            // been visited.
            for (int i = notifyList.size() - 1; i >= 0; i--) {
                PushStructure pushStructure = notifyList.get(i);
                mNotificationManager.cancel(pushStructure.getNotifyId());
                notifyList.remove(i);
            }
        }
    }
}
