/*
 * Checks the login jobs: local account storage, Facebook login and profile, and Google login. A
 * login screen is answered by taking the next activity started for a result, checking its request
 * code, feeding a chosen result code and intent back through onActivityResult, and idling so the
 * reply reaches its callback. Error replies are a numeric code, an underscore and a detail, such
 * as 2000_ for a cancelled Facebook login or 2001_ followed by the error extra.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class LoginJobsTest extends AppTestBase {

    /** Answers the screen the app started for a result, as the user would. */
    private void answer(int requestCode, int resultCode, Intent result) {
        // Fails if the job under test launched no screen for a result, or launched it under
        // another request code.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).callOnActivityResult(started.requestCode, resultCode, result);
        // Lets the work queued by onActivityResult run before the caller reads a reply.
        idle();
    }

    private void fbLogin(String userId, Intent result) throws Exception {
        send("fbLogin", "{\"callbackfun\":\"onFb\"}");
        // Every successful Facebook login here carries the same token and app id; only the user id
        // and any extra profile fields vary.
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                result.putExtra("token", "tok-5150").putExtra("userId", userId).putExtra("appId", "app9"));
    }

    @Test
    public void saveLocalAccountKeepsTheTokenUntilCleared() throws Exception {
        send("saveLocalAccount", "{\"accountType\":\"0\",\"phoneNum\":\"555\",\"autoToken\":\"t1\"}");
        // A save without autoToken replaces the phone number yet keeps the token from the first
        // save, as the later read shows.
        send("saveLocalAccount", "{\"accountType\":\"0\",\"phoneNum\":\"666\"}");
        // accountType 1 reads the stored account back rather than saving; the answer also reports
        // isUseCache as 1.
        send("saveLocalAccount", "{\"callbackfun\":\"onAcc\",\"accountType\":\"1\"}");
        JSONObject data = reply("onAcc").getJSONObject("data");
        assertEquals("666", data.getString("phoneNum"));
        assertEquals("t1", data.getString("autoToken"));
        assertEquals("1", data.getString("isUseCache"));
        // Saving with isUseCache 0 clears the account, so the next read answers an empty data
        // object.
        send("saveLocalAccount", "{\"accountType\":\"0\",\"isUseCache\":\"0\"}");
        send("saveLocalAccount", "{\"callbackfun\":\"onAcc\",\"accountType\":\"1\"}");
        assertEquals(0, reply("onAcc").getJSONObject("data").length());
    }

    @Test
    public void fbLoginRepliesTheToken() throws Exception {
        fbLogin("42", new Intent());
        JSONObject data = reply("onFb").getJSONObject("data");
        assertEquals("tok-5150", data.getString("fbToken"));
        // The reply appends _2 to the user id: 42 comes back as 42_2.
        assertEquals("42_2", data.getString("fbUserId"));
        assertEquals("app9", data.getString("appId"));
        // the token goes to Unity only, never to the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("tok-5150"));
        }
    }

    @Test
    public void fbLoginReportsCancelAndError() throws Exception {
        send("fbLogin", "{\"callbackfun\":\"onFb\"}");
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result gives the bare code 2000_, with nothing after the underscore.
        assertEquals("2000_", reply("onFb").getJSONObject("data").getString("msg"));
        send("fbLogin", "{\"callbackfun\":\"onFb\"}");
        answer(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("2001_denied", reply("onFb").getJSONObject("data").getString("msg"));
    }

    @Test
    public void fbUserInfoRepliesNameAndPhoto() throws Exception {
        // The name and picture extras ride on the login result and come back from fbUserInfo as
        // name and photo.
        fbLogin("43", new Intent().putExtra("name", "Ann").putExtra("picture", "https://pic/43"));
        send("fbUserInfo", "{\"callbackfun\":\"onInfo\"}");
        JSONObject data = reply("onInfo").getJSONObject("data");
        assertEquals("Ann", data.getString("name"));
        assertEquals("https://pic/43", data.getString("photo"));
    }

    @Test
    public void fbUserInfoWithoutGraphAnswerFallsBackToTheSavedProfile() throws Exception {
        send("fbLogin", "{\"callbackfun\":\"onFb\"}");
        send("fbUserInfo", "{\"callbackfun\":\"onInfo\"}");
        // No login result has been answered yet, so there is no user and the raw line ends in
        // |error instead of carrying a JSON reply.
        assertEquals("|error", nextLine("UnitySendMessage Global ReceiveJava onInfo", 5000));
        fbLogin("44", new Intent());
        send("fbUserInfo", "{\"callbackfun\":\"onInfo\"}");
        // With user 44 logged in but no name or picture, the reply holds only a FBPLAYER field
        // with the label and an empty pair.
        assertEquals("FBPLAYER |", reply("onInfo").getJSONObject("data").getString("FBPLAYER"));
        // fb_info_44 holds a name and a photo split by |; the empty photo part comes back as an
        // empty string.
        Tools.writeSdcard("fb_info_44", "Bob|");
        send("fbUserInfo", "{\"callbackfun\":\"onInfo\"}");
        JSONObject data = reply("onInfo").getJSONObject("data");
        assertEquals("Bob", data.getString("name"));
        assertEquals("", data.getString("photo"));
    }

    @Test
    public void googleLoginRepliesTheAccountOrTheError() throws Exception {
        send("googleLogin", "{\"callbackfun\":\"onGoogle\"}");
        // 12306 is the request code the Google login screen is started with; as with Facebook, the
        // id comes back with _2 appended.
        answer(12306, Activity.RESULT_OK, new Intent().putExtra("id", "g7").putExtra("photoUrl", "https://p/g7"));
        JSONObject data = reply("onGoogle").getJSONObject("data");
        assertEquals("g7_2", data.getString("googleId"));
        assertEquals("https://p/g7", data.getString("googlePhotoUrl"));
        send("googleLogin", "{\"callbackfun\":\"onGoogle\"}");
        answer(12306, Activity.RESULT_CANCELED, new Intent());
        // Only the 3000_ prefix at index 0 is checked, so the detail that follows it is free to
        // vary.
        assertEquals(0, reply("onGoogle").getJSONObject("data").getString("msg").indexOf("3000_"));
    }
}
