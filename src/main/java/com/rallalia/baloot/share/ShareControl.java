/*
 * Handles share and link requests that arrive as JSON strings and answers the Unity side through
 * UnitySendMessage or JavaBridge error helpers. share and createGeneratorLink both go through
 * handleGeneratorLink, which stores the title and target in fields and asks MainActivity's link
 * generator for a link. onGeneratorLinkCallBack then sends a link to the stored target: the Fb
 * helper, a chat app chosen by package name, or back to Unity. Because title and shareTo are
 * shared between a request and the callback, a second request made before the callback overwrites
 * them. jumpOtherApp skips link generation and opens the target directly with the given link.
 */
package com.rallalia.baloot.share;

import android.content.Intent;
import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.EShareType;
import com.rallalia.baloot.enumType.ErrorType;
import com.rallalia.baloot.utils.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareControl implements IShareManager {
    private String TAG = ELogType.TAG.getTypeValue();
    /**
     * Changed only when a request contains "title", so a later request without one reuses the
     * earlier pattern.
     */
    private String title = "";
    /**
     * The target that onGeneratorLinkCallBack acts on; it starts as NONE and is never reset after
     * a callback.
     */
    private EShareType shareTo = EShareType.NONE;


    @Override
    public void share(String json) {
        // FACEBOOK is only the default; a "shareTo" inside paramJsonStr can replace it.
        shareTo = EShareType.FACEBOOK;
        handleGeneratorLink(json, true);
    }


    private void handleGeneratorLink(String json, boolean openShare) {
        // The error reply is built before any parsing, so it is ready when parsing throws. Both
        // entry points send it under the FB_SHARE callback name.
        JSONObject errorReply = new JSONObject();
        JSONObject errorData = new JSONObject();

        try {
            errorReply.put("returnFunStr", JavaBridge.getReturnMsgType(EMsgType.FB_SHARE));//加入回调函数名
            errorData.put("error", "error");//加入error字符串给c#判空
            errorReply.put("data", errorData);


            // Malformed request JSON throws here, and the Unity side gets the error reply.
            JSONObject jsonParam = new JSONObject(json);


            if (jsonParam.has("title")) {
                title = jsonParam.optString("title");
            }

            // Missing keys give 0 or "" here rather than an error.
            int shareType = jsonParam.optInt("shareType");
            String contentUrl = jsonParam.optString("contentUrl");
            String shareUserid = jsonParam.optString("shareUserId");
            String shareUrl = jsonParam.optString("shareUrl");
            String paramJsonStr = "";
            // Decoded only when present; a non-JSON value throws and triggers the error reply.
            if (jsonParam.has("paramJsonStr")) {
                String encodedParamJsonStr = jsonParam.optString("paramJsonStr");
                // The value arrives URL-encoded; for example, "%7B%22shareTo%22%3A2%7D" decodes to
                // {"shareTo":2}.
                paramJsonStr = URLDecoder.decode(encodedParamJsonStr, "UTF-8");
                JSONObject paramJson = new JSONObject(paramJsonStr);

                // Only share passes openShare as true, so createGeneratorLink always keeps
                // GEN_DEEP_LINK as its target.
                if (paramJson.has("shareTo") && openShare) {
                    shareTo = EShareType.getShareTypeByOrdinal(paramJson.optInt("shareTo"));
                }
            }

            Log.e(TAG, "shareType->" + shareType + "|contentUrl->" + contentUrl
                    + "|shareUserid->" + shareUserid + "|shareUrl->" + shareUrl + "|paramJsonStr->" + paramJsonStr);

            // The decoded paramJsonStr, or "" when it is absent, is passed on;
            // onGeneratorLinkCallBack later acts on the title and shareTo set above.
            MainActivity.getInstance().getLinkGenerator().generatorLink(shareUserid, shareType, paramJsonStr, contentUrl, shareUrl);


        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, errorReply.toString());
        }
    }

    @Override
    public void createGeneratorLink(String json) {

        // The target is set before parsing, so it stays GEN_DEEP_LINK even if the request fails to
        // parse.
        shareTo = EShareType.GEN_DEEP_LINK;
        handleGeneratorLink(json, false);

    }


    private String formatLink(String title, String link) {
        // title is a format pattern with a %s-style slot, e.g. "Join me: %s" gives "Join me:
        // <link>"; a title with no placeholder yields the title without the link, and no title
        // yields the bare link.
        return title.equals("") ? link : String.format(title, link);
    }


    /**
     * When the app is missing, NO_INSTALL_WHATSAPP is reported under the FB_SHARE message type.
     * Otherwise a plain-text send intent is limited to that package.
     */
    private void onWhatsAppShare(String shareText) {

        if (!Tools.isContainPackName("com.whatsapp")) {
            JavaBridge.backError(EMsgType.FB_SHARE, ErrorType.NO_INSTALL_WHATSAPP.getMsgType());
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startIntentInActivity(sendIntent);
    }

    /**
     * Follows the same pattern as onWhatsAppShare, but reports NO_INSTALL_TELEGRAM when the
     * package is missing.
     */
    private void onTelegramShare(String shareText) {

        if (!Tools.isContainPackName("org.telegram.messenger")) {
            JavaBridge.backError(EMsgType.FB_SHARE, ErrorType.NO_INSTALL_TELEGRAM.getMsgType());
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setPackage("org.telegram.messenger");

        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startIntentInActivity(sendIntent);
    }

    /**
     * Follows the same pattern, but reports NO_INSTALL_FB when the package is missing.
     */
    private void onMessengerShare(String shareText) {

        if (!Tools.isContainPackName("com.facebook.orca")) {
            JavaBridge.backError(EMsgType.FB_SHARE, ErrorType.NO_INSTALL_FB.getMsgType());
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.facebook.orca");

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startIntentInActivity(sendIntent);

    }

    /**
     * Launch failures are only logged, so no error reaches the Unity side from here.
     */
    private void startIntentInActivity(Intent intent) {
        if (MainActivity.getInstance() != null) {
            try {

                MainActivity.getInstance().startActivity(intent);

            } catch (Exception e) {
                Log.e(TAG, "startIntentInActivityError");
            }
        } else {
            Log.e(TAG, "startIntentInMainActivityError");
        }
    }

    @Override
    public void onGeneratorLinkCallBack(String link) {
        // FACEBOOK receives the raw link and the chat targets receive formatLink(title, link).
        // GEN_DEEP_LINK and NONE send the link back to Unity under different callback names.
        switch (shareTo) {
            case FACEBOOK:
                MainActivity.getInstance().getFb().share(link);
                break;
            case TELEGRAM:
                onTelegramShare(formatLink(title, link));
                break;
            case WHATSAPP:
                onWhatsAppShare(formatLink(title, link));
                break;
            case MESSENGER:
                onMessengerShare(formatLink(title, link));
                break;
            case GEN_DEEP_LINK:

                returnDeepLinkMsg(JavaBridge.getReturnMsgType(EMsgType.CREATE_GENERATOR_LINK), link);
                break;
            case NONE:
                returnDeepLinkMsg(JavaBridge.getReturnMsgType(EMsgType.FB_SHARE), link);
                break;
            default:
                break;
        }

    }

    /**
     * An empty callback name ends the call silently. The message sent has the form
     * {"returnFunStr":name,"data":{"link":...}}.
     */
    private void returnDeepLinkMsg(String returnMsg, String link) {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();

        if (returnMsg.equals("")) {
            return;
        }
        try {
            json.put("returnFunStr", returnMsg);//加入回调函数名

            // For example, the title "Play: %s" with the link "L" gives "Play: L".
            if (!title.equals("")) {
                data.put("link", formatLink(title, link));
            } else {
                data.put("link", link);
            }

            json.put("data", data);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is reported through backErrorJson under the same callback name.
            JavaBridge.backErrorJson(returnMsg, ErrorType.ERROR_DEEP_LINK_JSON.getMsgType());
        }
    }


    @Override
    public void jumpOtherApp(String json) {
        try {
            JSONObject jsonParam = new JSONObject(json);

            // Targets other than the four apps, GEN_DEEP_LINK and NONE included, fall into default
            // and do nothing.
            EShareType shareType = EShareType.getShareTypeByOrdinal(jsonParam.optInt("shareTo"));

            String link = jsonParam.optString("link");
            switch (shareType) {
                case FACEBOOK:
                    MainActivity.getInstance().getFb().share(link);
                    break;
                case TELEGRAM:
                    onTelegramShare(link);
                    break;
                case WHATSAPP:
                    onWhatsAppShare(link);
                    break;
                case MESSENGER:
                    onMessengerShare(link);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            JavaBridge.backErrorJson(JavaBridge.getReturnMsgType(EMsgType.JUMP_OTHER_SHARE), ErrorType.ERROR_DEEP_LINK_JSON.getMsgType());
        }
    }

}
