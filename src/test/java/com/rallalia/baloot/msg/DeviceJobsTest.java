/*
 * Sends device messages through the bridge as Unity would. It checks their effect on Robolectric's
 * shadow system services, the activities the app starts, its permission requests and its replies.
 * Permission answers go either through AppStart.answerPermission or by calling
 * onRequestPermissionsResult directly. The photo test runs the crop activity for real and hands
 * its result back to MainActivity.
 */
package com.rallalia.baloot.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.rallalia.baloot.AppStart;
import com.rallalia.baloot.AppTestBase;
import com.rallalia.baloot.report.DefaultStartup;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

public class DeviceJobsTest extends AppTestBase {

    @Test
    public void setClipboardPutsTheText() throws Exception {
        send("setclipboard", "{\"callbackfun\":\"onClip\",\"text\":\"room 42\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemInfoRepliesWithDevice() throws Exception {
        send("systemInfo", "{\"callbackfun\":\"onSys\"}");
        JSONObject data = reply("onSys").getJSONObject("data");
        // These are Robolectric's own Build values, so the reply must report the device fields as
        // they are.
        assertEquals(Build.BRAND, data.getString("brand"));
        assertEquals(Build.MODEL, data.getString("model"));
        assertEquals("81.0", data.getString("appVersion"));
    }

    @Test
    public void afStatusShowsStateAndEntryPointFlag() throws Exception {
        // Clears the cached startup object so currentState and the entry point flag start from
        // their first values.
        setStatic(DefaultStartup.class, "ins", null);
        send("getAfStatus", "{\"callbackfun\":\"onAf\"}");
        JSONObject data = reply("onAf").getJSONObject("data");
        assertEquals(1, data.getInt("currentState"));
        assertFalse(data.getBoolean("hadGetEntryPointData"));
        send("getEntryPointData", "{\"callbackfun\":\"onEntry\"}");
        send("getAfStatus", "{\"callbackfun\":\"onAf\"}");
        // Only getEntryPointData sets the flag, so the second getAfStatus reports true.
        assertTrue(reply("onAf").getJSONObject("data").getBoolean("hadGetEntryPointData"));
    }

    @Test
    public void jumpToMarketOpensTheStorePage() throws Exception {
        send("jumpToMarket", "{\"callbackfun\":\"onMarket\"}");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store page is addressed by the app's own package id.
        assertEquals("market://details?id=com.rallalia.baloot", intent.getDataString());
    }

    @Test
    public void doVibratorVibratesForTheTime() throws Exception {
        send("doVibrator", "{\"callbackfun\":\"onVib\",\"time\":300}");
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibrate call.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void openWebViewsTheUrl() throws Exception {
        send("openWeb", "{\"callbackfun\":\"onWeb\",\"url\":\"https://example.com/rules\"}");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL goes out unchanged as the data of an ACTION_VIEW start.
        assertEquals("https://example.com/rules", intent.getDataString());
    }

    @Test
    public void clearCacheDeletesCachedFilesAndFolders() throws Exception {
        File folder = new File(activity.getCacheDir(), "img");
        assertTrue(folder.mkdirs());
        File file = new File(folder, "a.png");
        // An empty file is enough, since only its removal is checked.
        new FileOutputStream(file).close();
        send("clearCache", "{\"callbackfun\":\"onClear\"}");
        assertFalse(file.exists());
        // The emptied folder is removed too, not only its files.
        assertFalse(folder.exists());
    }

    @Test
    public void netStateFollowsTheActiveNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as netState 1, mobile as 2, and no active network as 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send("getNetState", "{\"callbackfun\":\"onNet\"}");
        // Replies go to phoneNetState rather than the onNet callback the message named.
        assertEquals(1, reply("phoneNetState").getJSONObject("data").getInt("netState"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        send("getNetState", "{\"callbackfun\":\"onNet\"}");
        assertEquals(2, reply("phoneNetState").getJSONObject("data").getInt("netState"));
        // a connectivity broadcast reaches the app's receiver, and csharpGetNetState reports it
        shadowOf(cm).setActiveNetworkInfo(null);
        // Only the broadcast triggers the next reply; no message is sent.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, reply("phoneNetState").getJSONObject("data").getInt("netState"));
        send("csharpGetNetState", "{\"callbackfun\":\"onCsNet\"}");
        // This reply goes to another receiver, AndroidNativeHelper.OnReceiveMsg, with the state as
        // a string.
        String line = nextLine("UnitySendMessage AndroidNativeHelper OnReceiveMsg ", 1000);
        assertEquals("{\"name\":\"csharpGetNetState\",\"data\":\"0\"}", line);
    }

    @Test
    public void checkInstallAppTellsWhetherInstalled() throws Exception {
        // The app's own package is known to the package manager; the other package is not
        // installed on the test device, and the reply echoes the name asked.
        send("checkInstallApp", "{\"callbackfun\":\"onCheck\",\"appName\":\"com.rallalia.baloot\"}");
        assertTrue(reply("onCheck").getJSONObject("data").getBoolean("isInstall"));
        send("checkInstallApp", "{\"callbackfun\":\"onCheck\",\"appName\":\"com.whatsapp\"}");
        JSONObject data = reply("onCheck").getJSONObject("data");
        assertEquals("com.whatsapp", data.getString("name"));
        assertFalse(data.getBoolean("isInstall"));
    }

    @Test
    public void openSettingWithoutPermissionOpensAppDetails() throws Exception {
        send("openSetting", "{\"callbackfun\":\"onSet\"}");
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.rallalia.baloot", intent.getDataString());
    }

    @Test
    public void openSettingAsksForTheNamedPermission() throws Exception {
        // granted on request, then known as granted without asking again
        send("openSetting", "{\"callbackfun\":\"onSet\",\"permission\":\"android.permission.CAMERA\"}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The named permission is asked for as given.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Called directly instead of through AppStart.answerPermission; the grant above makes
        // later checks see CAMERA as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(reply("onSet").getJSONObject("data").getBoolean("granted"));
        send("openSetting", "{\"callbackfun\":\"onSet\",\"permission\":\"android.permission.CAMERA\"}");
        assertTrue(reply("onSet").getJSONObject("data").getBoolean("granted"));
        // The same request object is still the last one, so the second ask requested nothing and
        // answered from the grant.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        // denied: false, and the settings page opens
        send("openSetting", "{\"callbackfun\":\"onSet\",\"permission\":\"android.permission.RECORD_AUDIO\"}");
        request = shadowOf(activity).getLastRequestedPermission();
        // Cleared so nextStarted returns the settings page opened on denial.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(reply("onSet").getJSONObject("data").getBoolean("granted"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void choosePhotoDeniedRepliesPermissionThenGrantedOpensThePicker() throws Exception {
        send("choosePhoto", "{\"callbackfun\":\"onPhoto\"}");
        // The picker first asks for READ_MEDIA_IMAGES.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        AppStart.answerPermission(activity, false);
        idle();
        JSONObject data = reply("onPhoto").getJSONObject("data");
        // Denial replies ret -1 with photoPath set to the word permission.
        assertEquals(-1, data.getInt("ret"));
        assertEquals("permission", data.getString("photoPath"));
        send("choosePhoto", "{\"callbackfun\":\"onPhoto\"}");
        shadowOf(activity).clearNextStartedActivities();
        AppStart.answerPermission(activity, true);
        idle();
        // A grant sends no reply; instead it opens the image picker for result.
        assertTrue(noReply(100));
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void choosePhotoPicksThenCropsToACacheFile() throws Exception {
        // Granted up front, so choosePhoto opens the picker without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        send("choosePhoto", "{\"callbackfun\":\"onPhoto\"}");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File photo = new File(activity.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40 by 30 PNG, so the crop screen has an image to load.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult matches the picker's intent and delivers the result under its request
        // code, which makes the app start the crop screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity runs through setup, and its own result code and intent are handed back
        // under REQUEST_CROP as Android would.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        shadowOf(activity).callOnActivityResult(UCrop.REQUEST_CROP, shadowOf(cropper).getResultCode(),
                shadowOf(cropper).getResultIntent());
        JSONObject data = reply("onPhoto").getJSONObject("data");
        assertEquals(0, data.getInt("ret"));
        File cropped = new File(data.getString("photoPath"));
        // The cropped image is written as photo.jpg in the cache folder and must not be empty.
        assertEquals(new File(activity.getCacheDir(), "photo.jpg"), cropped);
        assertTrue(cropped.length() > 0);
    }
}
