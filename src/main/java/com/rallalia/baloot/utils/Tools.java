/*
 * Static helpers the bridge calls for device and app services. Many work on the activity from
 * MainActivity.getInstance. Many also catch failures, log them under TAG and return an empty or
 * default value instead of throwing. The file helpers read and write small UTF-8 files in the
 * app's external files directory, falling back to internal storage, and the guest account is
 * cached that way. The advertising id is fetched on a background thread into a volatile field.
 * Readers such as GetDeviceID and getSystemInfo see an empty string until that thread has stored a
 * value.
 */
package com.rallalia.baloot.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.rallalia.baloot.BuildConfig;
import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class Tools {
    public static String TAG = ELogType.TAG.getTypeValue();

    // 游客账号缓存文件
    private static final String GUEST_ACCOUNT_FILE = "GuestAccount.txt";
    // 广告id,线程获取后写入
    private static volatile String gaId = "";

    // 外部存储(应用私有目录)中的文件
    private static File getSdcardFile(String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to the internal files directory.
        File dir = MainActivity.getInstance().getExternalFilesDir(null);
        if (dir == null) {
            dir = MainActivity.getInstance().getFilesDir();
        }
        return new File(dir, name);
    }

    public static void writeSdcard(String name, String text) {
        try {
            OutputStream out = new FileOutputStream(getSdcardFile(name));
            // A null text writes an empty file. Each call replaces the file's previous contents.
            out.write((text == null ? "" : text).getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "writeSdcard->" + name);
        }
    }

    public static String readSdcard(String name) {
        try {
            File file = getSdcardFile(name);
            // A missing file reads as an empty string, as does any read error.
            if (!file.exists()) {
                return "";
            }
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "readSdcard->" + name);
            return "";
        }
    }

    public static boolean isRelease() {
        // True for builds made without the debug flag.
        return !BuildConfig.DEBUG;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "getVersionName");
            return "";
        }
    }

    // 是否安装了该应用
    public static boolean isContainPackName(String packName) {
        try {
            // Only the lookup's success matters; NameNotFoundException means the package was not
            // found.
            MainActivity.getInstance().getPackageManager().getPackageInfo(packName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Any failure on the way, such as a missing Wi-Fi service, gives an empty string.
            String mac = info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    // 线程获取GaID
    public static void getGaID(final Activity activity) {
        // The lookup runs off the calling thread because the advertising id client blocks. The
        // result is only stored, not sent anywhere.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    if (info != null && info.getId() != null) {
                        gaId = info.getId();
                    }
                } catch (Exception e) {
                    Log.e(TAG, ELogType.ERROR.getTypeValue() + "getGaID->" + e.getMessage());
                }
            }
        }).start();
    }

    public static String GetDeviceID() {
        return gaId;
    }

    // 保存guestUpdate发来的游客账号
    public static void setUserInfo(String msg) {
        try {
            JSONObject data = new JSONObject(msg);
            // Without the key nothing is written, so a previously cached account is kept.
            if (!data.has("guestAccount")) {
                return;
            }
            writeSdcard(GUEST_ACCOUNT_FILE, data.optString("guestAccount"));
        } catch (JSONException e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "setUserInfo");
        }
    }

    /**
     * Empty string when no account has been saved or the file cannot be read.
     */
    public static String getGuestAccount() {
        return readSdcard(GUEST_ACCOUNT_FILE);
    }

    public static void setClipboard(String msg) {
        try {
            String text = new JSONObject(msg).optString("text");
            ClipboardManager clipboard = (ClipboardManager) MainActivity.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // Any failure, including unparsable JSON, is caught and logged, leaving the clipboard
            // unchanged.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "setClipboard");
        }
    }

    public static void doVibrator(String msg) {
        try {
            // optLong gives 0 for a missing or non-numeric time. Any time of 0 or less, or a
            // device without a vibrator, ends the call without vibrating. The time is in
            // milliseconds, as both vibrate forms take.
            long time = new JSONObject(msg).optLong("time");
            Vibrator vibrator = (Vibrator) MainActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
            if (time <= 0 || vibrator == null || !vibrator.hasVibrator()) {
                return;
            }
            // VibrationEffect exists from Android O; older versions use the duration-only vibrate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(time, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(time);
            }
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "doVibrator");
        }
    }

    public static void openWebPage(String msg) {
        try {
            String url = new JSONObject(msg).optString("url");
            // A missing url key gives an empty URI. If no app can open the URI, the exception is
            // caught and logged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MainActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "openWebPage");
        }
    }

    // 跳转到应用商店本应用页面
    public static void jumpToMarket() {
        MainActivity activity = MainActivity.getInstance();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "jumpToMarket");
        }
    }

    // 清空缓存目录下的文件
    public static void clearCache() {
        // listFiles returns null if the cache directory cannot be listed, and then nothing is
        // deleted. The cache directory itself is kept.
        File[] files = MainActivity.getInstance().getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Depth-first: children are removed before their directory, because File.delete fails on a
     * non-empty directory. For a plain file, listFiles returns null and only the file itself is
     * deleted. A failed delete is logged and the walk continues.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "clearCache->" + file.getName());
        }
    }

    public static void getSystemInfo(String msg) {
        String fun = JavaBridge.getReturnMsgType(EMsgType.SYSTEM_INFO);
        // No reply is sent when the return function name is empty.
        if (fun.equals("")) {
            return;
        }
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            json.put("returnFunStr", fun);
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("osVersion", Build.VERSION.RELEASE);
            // Empty if the package info lookup fails.
            data.put("appVersion", getVersionName(MainActivity.getInstance()));
            data.put("language", Locale.getDefault().getLanguage());
            // Empty until the background lookup started by getGaID has finished.
            data.put("gaid", GetDeviceID());
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
    }

    // 竖屏"1",横屏"0"
    public static String GetScreenOrientation() {
        int orientation = MainActivity.getInstance().getResources().getConfiguration().orientation;
        // Any value other than portrait, including an undefined orientation, reports "0".
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "0";
    }
}
