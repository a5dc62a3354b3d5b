/*
 * Downloads an update APK named in a Unity message and hands it to the system installer. handleMsg
 * reads the url field and starts a background thread. download streams the file into the app's
 * external files directory and pushes percentage progress to Unity. The install intent is then
 * started on the UI thread. Failures in either stage go back to Unity as UPDATE_APK errors
 * prefixed download_ or install_.
 */
package com.rallalia.baloot.msg;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.rallalia.baloot.ApkInstallReceiver;
import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApkHandler implements IMsgHandler {
    @Override
    public void handleMsg(EMsgType type, String msg){
        String downloadUrl = null;
        try {
            downloadUrl = new JSONObject(msg).getString("url");
        } catch (JSONException e) {

        }
        // A message without a url field, or one that is not JSON, leaves downloadUrl null, and
        // nothing starts.
        if (downloadUrl == null) {
            Log.e(Tools.TAG, "UnDownloadUrl");
            return;
        }
        final String url = downloadUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = download(url);
                    MainActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new ApkInstallReceiver().register(MainActivity.getInstance());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The authority is the package name plus .fileprovider and must
                                // match a FileProvider declared for the app. The read-permission
                                // flag lets the installer open the content URI.
                                Uri uri = FileProvider.getUriForFile(MainActivity.getInstance(), MainActivity.getInstance().getPackageName() + ".fileprovider", file);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                MainActivity.getInstance().startActivity(intent);
                            } catch (Exception e) {
                                JavaBridge.backError(EMsgType.UPDATE_APK, "install_" + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(Tools.TAG, ELogType.ERROR.getTypeValue() + "DownloadApk->" + e);
                    JavaBridge.backError(EMsgType.UPDATE_APK, "download_" + e.getMessage());
                }
            }
        }).start();
    }

    // 下载到外部文件目录,按百分比变化通知进度
    private File download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // Any status other than 200 fails the download with an exception naming the code.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        String name = Uri.parse(url).getLastPathSegment();
        // The file takes the URL's last path segment as its name, so a URL ending in game.apk
        // saves game.apk, with update.apk as the fallback when there is none. An existing file
        // with that name is overwritten.
        File file = new File(MainActivity.getInstance().getExternalFilesDir(null), name == null || name.isEmpty() ? "update.apk" : name);
        long total = connection.getContentLengthLong();
        long done = 0;
        int len, last = -1;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // Percent is truncated to an integer and sent only when it changes. Example: a
                // total of 20000 bytes read in full 8192-byte chunks gives 40, 81, then 100. With
                // an unknown length, total is -1, so the value stays 0 and is sent once.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != last) {
                    last = percent;
                    JavaBridge.sendMsgToUnity(EMsgType.DOWNLOAD_APK_PROGRESS.getMsgType(), String.valueOf(percent));
                }
            }
        } finally {
            connection.disconnect();
        }
        // A stream that ends before the advertised length counts as a failure rather than a
        // finished file.
        if (total > 0 && done < total) {
            throw new Exception("incomplete " + done + "/" + total);
        }
        // Makes sure Unity sees 100 on success, as happens when the length was unknown.
        if (last != 100) {
            JavaBridge.sendMsgToUnity(EMsgType.DOWNLOAD_APK_PROGRESS.getMsgType(), "100");
        }
        return file;
    }

    @Override
    public void reset() {

    }
}
