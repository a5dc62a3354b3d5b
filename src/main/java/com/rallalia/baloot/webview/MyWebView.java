/*
 * Shows a web page in a full-screen dialog with a title bar and a close button, sized from a
 * 640x960 design layout. Callers set the URL, title and layout mode through the static InitInfo
 * methods before the dialog is shown, because onCreate reads those static fields to build the
 * layout, configure the WebView, clear cookies and load the page. Leaving the page, by the close
 * button, the back key or a JavaScript callback, is reported to WebViewManager as a
 * WEB_VIEW_QUIT_MSG message, and bQuitReqIsSend keeps that to one message per dialog; JavaScript
 * can also pass a string result as WEB_VIEW_PARAM.
 */
package com.rallalia.baloot.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.ELogType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWebView extends Dialog {
    public String TAG = ELogType.TAG.getTypeValue();
    public ProgressBar proBar = null;    //加载对话框
    /**
     * 退出请求是否已发送
     */
    private boolean bQuitReqIsSend = false;
    /**
     * False from onPageStarted until onPageFinished; the close button stops an unfinished load
     * before asking to quit.
     */
    public boolean bPageIsLoaded = false;
    private WebView webView = null;    //webview
    /**
     * Start as the display size and, in the explicit-size layout, become the dialog's own size;
     * the title bar and web area widths are set from them.
     */
    private int iDisWidth = 0;        //屏幕宽度
    private int iDisHeight = 0;        //屏幕高度
    private int iBtnWidth = 0;        //返回按钮宽度
    private int iBtnHeight = 0;        //返回按钮高度
    private int iBtnX = 0;            //返回按钮x
    private int iBtnY = 0;            //返回按钮y
    /**
     * Button size, offsets and title bar height are in 640x960 design units and are scaled to the
     * display in onCreate.
     */
    private int iBtnIniWidth = 57;    //返回按钮宽度初始值（640*960分辨率下）
    private int iBtnIniHeight = 57;    //返回按钮高度初始值（640*960分辨率下）
    private int iBtnIniGapX = 0;            //返回按钮x
    private int iBtnIniGapY = 0;            //返回按钮y
    private int iIniTop = 78;    //标题栏高度初始值
    /**
     * Design height that vertical values are scaled against; the default layout switches it to
     * 1136 on tall screens, which also changes the font scaling.
     */
    private int iFrameHeigth = 960;
    private float fFontSize = 40;  //原始分辨率为640*960时的字体大小
    /**
     * Requested dialog size in 640x960 design units; both must be above zero to select the
     * explicit-size layout, and the first InitInfo resets them to 0.
     */
    protected static int needWidth;  //需要的屏幕宽度
    protected static int needHeight;    //需要的屏幕高度

    protected static String strTitle = "";
    protected static String strUrl = "";
    /**
     * The value "1" (case-insensitive) selects the landscape layout in onCreate.
     */
    protected static String strNeedRotate = "";
    /**
     * startFunction sends a quit only while this is true; onCreate sets it to false.
     */
    private boolean needBackAutoClose = false;
    RelativeLayout layout_parent;
    FrameLayout layout_webview;
    /**
     * Passed to the Dialog constructor, so the window has no title bar and covers the full screen.
     */
    private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;

    private Button btnForward = null;

    public static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> mUploadMessages;
    public Handler handlerMsg = null;    //处理消息的handler
    private Activity mainActivity = null;    //主上下文


    /**
     * MyWebView构造函数
     *
     * @param context
     */
    public MyWebView(Context context) {
        super(context, iWndStyle);
        // The context must be an Activity; it supplies the window manager, the main looper and the
        // starter for external intents.
        mainActivity = (Activity) context;
    }

    /**
     * 设置窗口信息
     *
     * @param strUrl
     * @param strTitle
     * @param strNeedRotate
     */
    public static void InitInfo(String strUrl, String strTitle, String strNeedRotate) {
        // The fields are static and shared by all instances, so the values apply to the next
        // dialog whose onCreate runs.
        MyWebView.strUrl = strUrl;
        MyWebView.strTitle = strTitle;
        MyWebView.strNeedRotate = strNeedRotate;
        // Zero width and height keep the explicit-size layout switched off.
        MyWebView.needWidth = 0;
        MyWebView.needHeight = 0;
        System.out.println("MyWebView InitInfo:strUrl=" + strUrl
                + ",strTitle=" + strTitle + ",strNeedRotate="
                + strNeedRotate);
    }

    /**
     * 设置窗口信息2
     *
     * @param strUrl
     * @param strTitle
     * @param strWidth  要显示窗口的宽度
     * @param StrHeight 要显示窗口的高度
     */
    public static void InitInfo(String strUrl, String strTitle, String strWidth, String StrHeight) {
        MyWebView.strUrl = strUrl;
        MyWebView.strTitle = strTitle;
        // "0" keeps the landscape branch off so the requested size is used instead.
        MyWebView.strNeedRotate = "0";
        // Integer.valueOf throws NumberFormatException for non-numeric text, by which point strUrl
        // and strTitle are already updated.
        MyWebView.needWidth = Integer.valueOf(strWidth);
        MyWebView.needHeight = Integer.valueOf(StrHeight);

        System.out.println("MyWebView InitInfo2:strUrl=" + strUrl
                + ",strTitle=" + strTitle + ",strWidth=" + needWidth
                + ",StrHeight=" + needHeight);
    }

    /**
     * 取得当前URL
     *
     * @return strUrl  窗口设置的URL参数
     */
    public static String getCurUrl() {
        return strUrl;
    }

    /**
     * 窗口焦点改变响应
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        System.out.println("MyWebView onWindowFocusChanged "
                + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are applied again each time focus returns, so the status and
        // navigation bars hidden in onCreate stay hidden.
        if (hasFocus) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("MyWebView onCreate,strNeedRotate"
                + MyWebView.strNeedRotate);

        requestWindowFeature(Window.FEATURE_NO_TITLE);    //去掉标题栏，一定要在setContentView之前
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //FLAG_FULLSCREEN(全屏，及状态窗也隐藏掉)

        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // onKeyDown handles the back key instead, going back in page history or sending the quit
        // message.
        setCancelable(false);  //不可用BACK键退出
        setContentView(GetResId.getResId_Layout(MainActivity.getInstance(), "webview"));

        //进度对话框
        proBar = (ProgressBar) findViewById(GetResId.getResId_Id(mainActivity, "loadingbar"));
        proBar.setVisibility(View.GONE);

        //屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // Pixel size of the default display; every scaled size below is derived from these two
        // values.
        mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        iDisWidth = dm.widthPixels;
        iDisHeight = dm.heightPixels;

        //若长宽比大于2，则靠左
        float fDiv = (iDisWidth * 1.0f) / iDisHeight;
        // Example: a 2340x1080 display gives about 2.17, so the button's design offset becomes
        // -57; the explicit-size branch resets it to 0.
        if (fDiv > 2.0) {
            System.out.println("MyWebView onCreate ratio " + fDiv);
            iBtnIniGapX -= 57;
        }

        //父对象
        layout_parent = (RelativeLayout) findViewById(GetResId.getResId_Id(mainActivity, "webViewRelativeLayout"));
        // Fetched now and used below to size the button and the title text after the first layout
        // pass.
        ViewTreeObserver vto = layout_parent.getViewTreeObserver();

        btnForward = (Button) findViewById(GetResId.getResId_Id(mainActivity, "btnForward"));
        btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                "ad_btn_other_0"));

        //标题栏实际高度
        int iTopHeight;
        // Landscape: the title bar is one eighth of the display height and the button scales by
        // the same ratio; with 1080 pixels, 1080 >> 3 = 135, ratio 135/78 ≈ 1.73, so the 57-unit
        // button becomes (int)(57 * 1.73) = 98 pixels and the title font 40 * 1080 / 960 = 45 px.
        if (MyWebView.strNeedRotate.equalsIgnoreCase("1")) {
            //横屏，所占比例为原来的1/8
            iTopHeight = (dm.heightPixels >> 3);
            float fRatio = ((float) iTopHeight) / iIniTop;
            iBtnWidth = (int) (iBtnIniWidth * fRatio);
            iBtnHeight = (int) (iBtnIniHeight * fRatio);
            iBtnX = (int) (iBtnIniGapX * fRatio);
            iBtnY = (int) (iBtnIniGapY * fRatio);

            System.out.println("MyWebViewstrNeedRotate.equalsIgnoreCase"
                    + iDisWidth);
        } else {
            ////若窗口要求指定的高度与宽度
            if (MyWebView.needWidth > 0 && MyWebView.needHeight > 0) {
                // Example on a 1080x1920 display with a requested 320x480: title bar 78 / 960 *
                // 1920 = 156, dialog 540x960, web area 960 - 156 = 804, and the font base of 30 is
                // later scaled to 30 * 1920 / 960 = 60 px.
                System.out.println("MyWebView.needWidth"
                        + MyWebView.needWidth);
                System.out.println("MyWebView.iDisWidthPixels"
                        + iDisWidth);

                //刷新分辨率
                iIniTop = 78;
                iBtnIniWidth = 57;
                iBtnIniHeight = 57;
                iBtnIniGapX = 0;
                iBtnIniGapY = 2;

                iTopHeight = (int) (78 / 960.0f * dm.heightPixels);

                iDisWidth = (int) (MyWebView.needWidth * 1.0f / 640 * dm.widthPixels);
                System.out.println("MyWebView.iDisWidth" + iDisWidth);
                iDisHeight = (int) (MyWebView.needHeight * 1.0f / 960 * dm.heightPixels);

                // Shrinks the dialog window to the computed size and centres it instead of filling
                // the screen.
                Window dialogWindow = getWindow();
                WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                dialogWindow.setGravity(Gravity.CENTER);
                p.width = iDisWidth;    // 宽度设置为指定宽度
                p.height = iDisHeight;    // 高度设置为指定高度
                dialogWindow.setAttributes(p);

                fFontSize = 30;  //原始分辨率为640*960时的字体大小

                iBtnWidth = (int) (iBtnIniWidth * 1.0f / 640 * dm.widthPixels);
                iBtnHeight = (int) (iBtnIniHeight * 1.0f / 960 * dm.heightPixels);
                iBtnX = (iBtnIniGapX * dm.widthPixels / 640);
                iBtnY = (iBtnIniGapY * dm.heightPixels / iFrameHeigth);

                layout_parent.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                        "ad_top_bar"));
                btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                        "ad_btn_other_0"));
            } else {
                //处理4寸机器
                float fHeigthRatio = (float) dm.heightPixels / dm.widthPixels;
                // On a 1080x1920 display the ratio is about 1.78, above 1.65, so heights scale
                // against 1136: title bar 78 * 1920 / 1136 = 131 after integer truncation, and the
                // font 40 * 1920 / 1136 ≈ 67.6 px.
                if (fHeigthRatio > 1.65) {
                    iFrameHeigth = 1136;
                }
                iTopHeight = (iIniTop * dm.heightPixels / iFrameHeigth);
                iBtnWidth = (iBtnIniWidth * dm.widthPixels / 640);
                iBtnHeight = (iBtnIniHeight * dm.heightPixels / iFrameHeigth);
                iBtnX = (iBtnIniGapX * dm.widthPixels / 640);
                iBtnY = (iBtnIniGapY * dm.heightPixels / iFrameHeigth);
            }

        }

        //按分辨率刷新字体大小
        fFontSize = (fFontSize * dm.heightPixels / iFrameHeigth);

        ((TextView) findViewById(GetResId.getResId_Id(mainActivity, "title"))).setText(MyWebView.strTitle);

        //父布局高度，用于刷新标题字体大小
        layout_parent.getLayoutParams().height = iTopHeight;
        layout_parent.getLayoutParams().width = iDisWidth;

        //webview父布局
        layout_webview = (FrameLayout) findViewById(GetResId.getResId_Id(mainActivity, "webViewFrameLayout"));
        // The web area takes whatever height is left under the title bar.
        layout_webview.getLayoutParams().height = iDisHeight - iTopHeight;
        layout_webview.getLayoutParams().width = iDisWidth;


        //增加加载完成监听
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the button and font sizing run only on the first
                // layout pass.
                layout_parent.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnForward
                        .getLayoutParams();
                // Sizes are in pixels, matching the COMPLEX_UNIT_PX unit used for the title text
                // below.
                lp.width = iBtnWidth;
                lp.height = iBtnHeight;
                btnForward.setLayoutParams(lp);

                ((TextView) MyWebView.this.findViewById(GetResId.getResId_Id(mainActivity,
                        "title"))).setTextSize(TypedValue.COMPLEX_UNIT_PX, MyWebView.this.fFontSize);
            }
        });

        //创建处理信息的handler
        handlerMsg = new Handler(mainActivity.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper so page events from the WebView client may touch views;
                // what 1 marks a page start, 2 a finished page (hides the progress bar), and 3
                // shows an alert whose text is msg.obj as a String.
                if (msg.what == 1) {
                    // 开始加载时不做处理
                } else if (msg.what == 2) {
                    proBar.setVisibility(View.GONE);
                } else if (msg.what == 3) {
                    // toast message
                    new AlertDialog.Builder(mainActivity).setTitle("TIPS").setMessage(
                            (String) msg.obj).setPositiveButton("OK", null).create().show();
                }
            }
        };

        webView = (WebView) findViewById(GetResId.getResId_Id(mainActivity, "webView"));

        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        // 启用localStorage 和 sessionStorage
        webView.getSettings().setDomStorageEnabled(true);

        // 获取焦点
        webView.requestFocus();
        webView.clearHistory();
        webView.requestFocusFromTouch();
        webView.getSettings().setNeedInitialFocus(true);

        // Plugin state is set only up to API 18; later versions skip the call.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // 结果回调
        webView.addJavascriptInterface(this, "callByJs");

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setGeolocationEnabled(true);
        // No caching, together with the clearCache and clearHistory calls below, so each opening
        // fetches the page again and back navigation cannot reach pages from an earlier opening.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                bPageIsLoaded = false;
                handlerMsg.sendEmptyMessage(1);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                bPageIsLoaded = true;
                handlerMsg.sendEmptyMessage(2);

                // The WebView is made visible for every finished page except about:blank.
                if (!url.equalsIgnoreCase("about:blank"))
                    webView.setVisibility(View.VISIBLE);

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Returning false lets this WebView load every navigated link itself rather than
                // passing it to another app.
                return false;
            }
        });

        System.out.println("setWebChromeClientWebView");

        // Chrome-client callbacks go to the client the main activity provides.
        webView.setWebChromeClient(MainActivity.getInstance().getUdeskWebChromeClient());
        // Cookies from earlier sessions are cleared on each opening; API 22 and up use
        // removeAllCookies and flush, older versions go through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager
                    .createInstance(MainActivity.getInstance());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

        // Cookies are then accepted again, third-party ones too on API 21 and up, so the page can
        // set fresh ones.
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        webView.setDownloadListener(new MyWebViewDownLoadListener());

        webView.clearCache(true);
        webView.clearHistory();

        //正常进入时不自动关闭
        needBackAutoClose = false;

        btnForward.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 关闭窗口
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On press the explicit-size layout shows ad_btn_other_0 and other layouts
                    // show ad_btn_other_1; release sets the opposite image for each layout.
                    if (MyWebView.needWidth > 0 && MyWebView.needHeight > 0) {
                        btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                                "ad_btn_other_0"));
                    } else {
                        btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                                "ad_btn_other_1"));
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (MyWebView.needWidth > 0 && MyWebView.needHeight > 0) {
                            btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                                    "ad_btn_other_1"));
                        } else {
                            btnForward.setBackgroundResource(GetResId.getResId_Drawable(mainActivity,
                                    "ad_btn_other_0"));
                        }

                        // The quit is sent at most once; an unfinished load is stopped first so
                        // the page does not keep loading while WebViewManager handles the quit.
                        if (!bQuitReqIsSend) {
                            if (bPageIsLoaded == false) {
                                webView.stopLoading();
                            }
                            bQuitReqIsSend = true;
                            Message msg = new Message();
                            msg.what = WebViewManager.WEB_VIEW_QUIT_MSG;
                            WebViewManager.getInstance().sendMessage(msg);
                        }
                    }
                }

                // Returning false leaves the touch unconsumed, so the button's own handling still
                // receives it.
                return false;
            }
        });

        // Loads the URL stored by the last InitInfo call, or an empty string if none was set.
        webView.loadUrl(MyWebView.strUrl);
    }

    /**
     * 重写back键，后退或关闭窗口
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through page history first; only when no history is left does it send the
            // quit, once per dialog.
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            }

            if (!this.bQuitReqIsSend) {
                bQuitReqIsSend = true;
                Message msg = new Message();
                msg.what = WebViewManager.WEB_VIEW_QUIT_MSG;
                WebViewManager.getInstance().sendMessage(msg);
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * JS调用Java代码
     */
    public void startFunction() {
        System.out.println("js调用了java函数startFunction");

        // Quits only while needBackAutoClose is set and no quit was sent yet; both flags then
        // change, so the call cannot repeat the message.
        if (this.bQuitReqIsSend == false && needBackAutoClose) {
            bQuitReqIsSend = true;
            needBackAutoClose = false;
            Message msg = new Message();
            msg.what = WebViewManager.WEB_VIEW_QUIT_MSG;
            WebViewManager.getInstance().sendMessage(msg);
        }
    }

    /**
     * JS调用Java代码
     */
    @JavascriptInterface
    public void openApk(String strUrl) {
        // Called from page scripts through the callByJs interface; only http and https URLs are
        // passed on, as a browsable view intent, and a device with no matching activity only logs
        // the miss.
        Log.v(TAG, "call_by_js->" + strUrl);
        Uri uri = Uri.parse(strUrl);
        // 只打开网页地址
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            mainActivity.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "openApk no activity for " + strUrl);
        }
    }

    /**
     * JS调用Java代码(回调调用)
     *
     * @param strParam--回传参数
     * @param strIfQuit--是否直接返回值
     */
    @JavascriptInterface
    public void callbackByJS(String strParam, String strIfQuit) {
        // Both arguments must be non-null since equalsIgnoreCase and length are called on them. A
        // requested quit, if none was sent yet, is queued before the parameter, and a non-empty
        // strParam is sent whether or not a quit went out.
        System.out.println("js调用了java函数CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
        //直接退回
        if (strIfQuit.equalsIgnoreCase("true") && !bQuitReqIsSend) {
            bQuitReqIsSend = true;
            Message msg = new Message();
            msg.what = WebViewManager.WEB_VIEW_QUIT_MSG;
            WebViewManager.getInstance().sendMessage(msg);
        }

        //如果回调参数长度大于0，即有参数需要传过去
        if (strParam.length() > 0) {
            Message msg = new Message();
            msg.what = WebViewManager.WEB_VIEW_PARAM;
            msg.obj = strParam;
            WebViewManager.getInstance().sendMessage(msg);
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not save downloads itself; the URL is handed to whatever activity
            // can view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            mainActivity.startActivity(intent);
        }
    }

    /** 获取到指定的URl的网页源代码 */

    /**
     * @param strPage
     * @return 返回的网页源代码
     */
    public String getHtmlSource(String strPage) {
        // Blocking network read on the calling thread, so this must not run on the main thread;
        // lines are joined without separators, and a bad URL or I/O error returns whatever was
        // read so far, possibly an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(strPage);
            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String buffer = null;
            while ((buffer = in.readLine()) != null) {
                sb.append(buffer);
            }
            in.close();
        } catch (MalformedURLException e) {
            System.out.println("你输入的URL格式有问题！请仔细输入");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** 提取网页中的标题 */

    /**
     * @param strPage
     * @return 返回标题内容
     */
    public String getTitle(String strPage) {
        // Matching is case-sensitive and non-greedy, and every title element found is concatenated
        // before tags are stripped; e.g. "<title>A</title><p>x</p><title>B</title>" gives "AB".
        List<String> result = new ArrayList<String>();
        String regex = "<title>.*?</title>";
        String titleTags = "";
        Matcher m = Pattern.compile(regex).matcher(strPage);
        while (m.find()) {
            result.add(m.group());
        }

        for (int i = 0; i < result.size(); i++) {
            titleTags += result.get(i);
        }
        return outTag(titleTags);
    }

    /** 去除标签 */

    /**
     * @param s
     * @return 返回去除Html标签之后的内容
     */
    public String outTag(String s) {
        // Removes each shortest run from < to >, keeping the text between tags: "<b>Hi</b> there"
        // becomes "Hi there".
        return s.replaceAll("<.*?>", "");
    }

    /** 改变标题内容 */

    /**
     * @param s
     */
    public void ChangeTitle(String s) {
        ((TextView) MyWebView.this.findViewById(GetResId.getResId_Id(mainActivity, "title"))).setText(s);
    }
}
