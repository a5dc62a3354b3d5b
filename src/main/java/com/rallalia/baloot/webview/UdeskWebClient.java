/*
 * Routes a WebView's file-chooser request to the system content picker and back. onShowFileChooser
 * parks the page's callback in the static MyWebView.mUploadMessages and starts an image-only
 * GET_CONTENT activity under FILE_CHOOSER_REQUEST. The host activity must pass its
 * onActivityResult here so the picked Uri reaches that callback, which is then cleared.
 */
package com.rallalia.baloot.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rallalia.baloot.enumType.ELogType;

/**
 * 网页的 WebChromeClient:处理网页中的选择图片
 */
public class UdeskWebClient extends WebChromeClient {
    // 网页选择文件的请求码
    public static final int FILE_CHOOSER_REQUEST = 10088;
    private String TAG = ELogType.TAG.getTypeValue();
    private Activity activity;

    public UdeskWebClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // 上一次未完成的选择先取消
        if (MyWebView.mUploadMessages != null) {
            // Answers an earlier, still-pending callback with null, so it is settled before being
            // replaced.
            MyWebView.mUploadMessages.onReceiveValue(null);
        }
        MyWebView.mUploadMessages = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST);
        } catch (Exception e) {
            Log.e(TAG, ELogType.ERROR.getTypeValue() + "FileChooser->" + e.getMessage());
            // Cleared because returning false tells WebView no chooser opened, so this callback is
            // not answered here.
            MyWebView.mUploadMessages = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST || MyWebView.mUploadMessages == null) {
            return;
        }
        // A cancelled pick or a result without data gives null rather than an empty array.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        MyWebView.mUploadMessages.onReceiveValue(uri == null ? null : new Uri[]{uri});
        MyWebView.mUploadMessages = null;
    }
}
