package com.rallalia.baloot;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.enumType.EPackageType;
import com.rallalia.baloot.enumType.EReturnType;
import com.rallalia.baloot.facebook.FacebookLogin;
import com.rallalia.baloot.google.GoogleLogin;
import com.rallalia.baloot.msg.OpenSettingHandler;
import com.rallalia.baloot.platforms.IPlatform;
import com.rallalia.baloot.receiver.NetWorkStateReceiver;
import com.rallalia.baloot.report.DefaultStartup;
import com.rallalia.baloot.report.EmptyGenerator;
import com.rallalia.baloot.report.ILinkGenerator;
import com.rallalia.baloot.report.IReport;
import com.rallalia.baloot.report.IStartup;
import com.rallalia.baloot.services.FirebaseService;
import com.rallalia.baloot.share.IShareManager;
import com.rallalia.baloot.share.ShareControl;
import com.rallalia.baloot.utils.PhotoChooseUtil;
import com.rallalia.baloot.utils.PushNotificationUtil;
import com.rallalia.baloot.utils.Tools;
import com.rallalia.baloot.webview.UdeskWebClient;
import com.rallalia.baloot.webview.WebViewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Unity player and wires native services around it. onCreate builds the Unity view and
 * records the static instance that other classes reach through getInstance. It then creates the
 * Facebook and Google managers, picks the platform and reporter for the build's package type, and
 * lays a splash image over the game until postPlatformInfo hides it. Lifecycle, memory,
 * configuration and input events are forwarded to the Unity player. Resume and pause bracket a
 * timer whose elapsed time is sent to Unity. The init flag works with DeepLinkActivity: links that
 * arrive before init are cached there and delivered when setInit(true) runs.
 */
public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer;
    /**
     * Holds 0 after onCreate, 1 after onPause, and 2 after a resume that follows a pause.
     */
    private int isOnPause = 0;
    private static MainActivity _instance;
    private boolean bInit = false;
    private ImageView splashImg = null;
    private IReport reporter;
    private IPlatform platform;
    private IShareManager shareManager;
    private FacebookLogin fb;
    private GoogleLogin google;
    private String userId = "";
    /**
     * Set in onPause; it stays 0 until the first pause.
     */
    private long lastPauseStamp = 0;

    private String TAG = ELogType.TAG.getTypeValue();
    public String mediaSource = ""; //用于记录channal追踪
    private NetWorkStateReceiver netWorkStateReceiver;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    UdeskWebClient udeskWebClient;

    public static MainActivity getInstance() {
        return _instance;
    }

    // 返回FirebaseAnalytics
    public FirebaseAnalytics getFirebaseAnalytics(){
        return mFirebaseAnalytics;
    }

    public boolean isInit() {
        return bInit;
    }
    /**
     * A cached link is delivered before bInit becomes true, and only when it is longer than two
     * characters. For example, "abc" is sent to Unity and cleared, while a value of two characters
     * or fewer stays cached.
     */
    public void setInit(boolean init) {
        if (init) {

            if(DeepLinkActivity.deepLinkQuery.length()>2) {
                // 不为""空则使用
                onGetDeepLinkData(DeepLinkActivity.deepLinkQuery);
                DeepLinkActivity.deepLinkQuery = "";
            }


        }
        bInit = init;
    }

    public UnityPlayer GetUnity() {
        return mUnityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A second live instance returns before calling super.onCreate, which makes Android throw
        // SuperNotCalledException; only the first instance sets up Unity. onDestroy clears
        // _instance, so a recreated activity sets up Unity again.
        if (_instance != null) {
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must run before initSplash, because splashInit adds the splash on top of the Unity
        // content view.
        createUnityEngine();

        _instance = this;
        shareManager = new ShareControl();
        setIsOnPause(0);// 0为onCreate 1是切换到后台 2是从后台返回

        createFaceBookMgr();
        createGoogleMgr();

        initPlatformGaId();
        clearFireBaseNotify();

        initSplash();
    }
    // unity游戏源启动
    private void createUnityEngine(){
        //获取上次保存的启动模式
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        // 将启动模式放入到内部intent
        getIntent().putExtra("unity", cmdLine);
        // 创建一个unity的视图
        mUnityPlayer = new UnityPlayer(this,this);
        // 将视图设置到ContentView
        setContentView(mUnityPlayer);
        // 去获取焦点
        mUnityPlayer.requestFocus();
    }
    // 创建脸书sdk
    private void createFaceBookMgr(){
        // Init failures are logged and swallowed, so fb is non-null even when its setup failed.
        fb = new FacebookLogin();
        try {
            fb.init();
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, ELogType.ERROR.getTypeValue() +"Error->:FBUnInit");
        }
    }

    // 创建谷歌sdk
    private void createGoogleMgr(){
        google = new GoogleLogin();
        // Unlike the Facebook setup, an exception here is not caught and would abort onCreate.
        google.InitGoogleSignIn();
    }

    // 创建Udesk客服系统
    public void createUdesk(){
        try {
            // If construction throws, udeskWebClient stays null, and getUdeskWebChromeClient tries
            // again on its next call.
            udeskWebClient = new UdeskWebClient(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    // 初始化平台和GAID
    private void initPlatformGaId(){
        initPlatformAndReport();
        PushNotificationUtil.initMessage();
        // 线程获取GaID
        Tools.getGaID(this);
    }

    // 初始化启动页面
    private void initSplash(){
        // 在unity启动前初始化splash图
        splashInit();

        setFullScreen();
    }

    // 去除FireBase的通知标志
    private  void clearFireBaseNotify(){
        try{
            FirebaseService.cleanMsgNotify();
            // If cleanMsgNotify throws, this line is skipped and getFirebaseAnalytics returns
            // null.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }catch (Exception e){
            Log.e(TAG, ELogType.ERROR.getTypeValue() +"Un->CleanNotify");
        }
    }

    // 初始化平台和上报模块
    private void initPlatformAndReport(){
        try {
            // Compares the packageType string resource with each EPackageType name. On a match,
            // reporter and platform are created by reflection, which needs public no-argument
            // constructors. Both are then initialised and an asynchronous report is queued.
            String packageType = getString(R.string.packageType);
            EPackageType[] packageTypes = EPackageType.values();
            for (int i = 0; i < packageTypes.length; i++) {
                EPackageType pt = packageTypes[i];
                if(packageType.equals(pt.getPackageName())){
                    // 复写上报模块的对象
                    reporter = (IReport)pt.getReportClass().newInstance();
                    //复写平台对象
                    platform = (IPlatform)pt.getPlatformClass().newInstance();
                    // 初始化上报
                    reporter.init(this,pt);
                    // 初始化平台
                    platform.initPlatform(this);
                    //启动动作
                    asyncSendReport(20000);
                }
            }
            // 重写失败
            if (platform == null) {
                // With no match, both fields stay null. onNormalEvent, onReportDirectly,
                // onEventChargeHandler and postPlatformInfo dereference them, so they rely on a
                // match here.
                Log.e(TAG, ELogType.ERROR.getTypeValue() +"init->Platform>Empty!");
            }
            if (reporter == null) {
                Log.e(TAG, ELogType.ERROR.getTypeValue() +"init->PlatformRep>Empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, ELogType.ERROR.getTypeValue() +"initPlatform" );
        }
    }

    // 异步返回结果
    private void asyncSendReport(final int actionNum){
        // Runs sendReport on a new background thread so callers on the UI thread are not blocked;
        // any exception is printed and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    sendReport(actionNum);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //获取到DeepLink之后的逻辑处理
    public void onGetDeepLinkData(String query) {
        Log.e(TAG, ELogType.NORMAL_LOG.getTypeValue()+"query:"+query);
        // Wraps the query as {"returnFunStr":…, "data":{"msgType":…, "query":…}} and sends it to
        // the same Unity receiver that JavaBridge error replies use.
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try{
            String retFunStr = EReturnType.RETURN_FUNCTION_NORMAL.getMsgType();
            String msgtype = EReturnType.HANDLE_DEEPLINK_PARAMS.getMsgType();
            json.put("returnFunStr",retFunStr);
            data.put("msgType",msgtype);
            data.put("query",query);
            json.put("data",data);
            UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 获取统计报告器
    public IStartup getStartup() {
        // A reporter that does not implement IStartup, including a null reporter, falls back to
        // the shared default.
        if (reporter instanceof IStartup) {
            return (IStartup)reporter;
        }
        return DefaultStartup.getInstance();
    }

    // 获取分享链接生成器
    public ILinkGenerator getLinkGenerator() {
        // Uses the same fallback as getStartup, returning the empty generator instead.
        if (reporter instanceof ILinkGenerator) {
            return (ILinkGenerator)reporter;
        }
        return EmptyGenerator.getInstance();
    }

    private void setFullScreen(){
        //android P 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android 9 and later, the window may extend into a short-edge display cutout and
            // is laid out behind the status bar.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // 内容布局延伸到状态栏区域
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        // 如果是小米刘海屏
        if(isNotch()){
            setDisplayInNotch(this);
        }
    }

    //小米判断是否是刘海屏
    private static boolean isNotch() {
        boolean ret = false;
        try {
            // SystemProperties is a hidden class, so the ro.miui.notch property is read through
            // reflection. Only a value of 1 counts as a notch; any failure, including the class
            // being absent, yields false.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("getInt", String.class, int.class);
            ret = (int) get.invoke(null, "ro.miui.notch", Integer.valueOf(0)) == 1;
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    //小米让内容显示在刘海区域的关键代码
    public void setDisplayInNotch(Activity activity) {
        try {
            Window window = activity.getWindow();
            // The extra flags are set through reflection on Window.addExtraFlags; if the call
            // fails, the exception is ignored and the window is left unchanged.
            Window.class.getMethod("addExtraFlags",
                    int.class).invoke(window,
                    0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
        }
    }

    // 消息启动后重启逻辑
    @Override
    protected void onNewIntent(Intent intent)
    {
        // 修复应用在启动后,如果未杀死进程,不再次onCreate的问题
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the new extras instead of
        // the launch intent; Unity receives the new intent as well.
        this.setIntent(intent);
        mUnityPlayer.newIntent(intent);

    }

    public void restart(){
        // Relaunches the app in a fresh task with the old stack cleared, then kills this process
        // so the new launch runs in a new one.
        Intent intent = getApplication().getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // 在新任务中启动并清空原任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // 不使用切换动画
        MainActivity.this.overridePendingTransition(0, 0);
        // 使用进程管理者,杀死本应用的后台进程
        ((ActivityManager)getSystemService(ACTIVITY_SERVICE))
                .killBackgroundProcesses(getPackageName());
        // 结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        // finish掉当前的activity
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 屏蔽系统back逻辑
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed so the system does not close the activity; other keys go to Unity.
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on every resume and unregistered on every pause, which keeps the two calls
        // paired.
        registerReceiver(netWorkStateReceiver, filter);
        super.onResume();

        WebViewManager.getInstance().onResume();
        // 后台切回时发送时间差
        sendUnityPauseTime();

        // 回中是为了也初始化第一次打开的状态
        if (getIsOnPause() != 0)setIsOnPause(2);

        // 检测是否有消息推送点击打开app
        PushNotificationUtil.checkNotificationClick();

        mUnityPlayer.resume();

        mUnityPlayer.postInvalidate();
    }
    //发消息给unity
    private void sendUnityPauseTime(){
        // Captures the time here, so the value sent is measured at resume even though the message
        // is posted through runOnUiThread. For example, a pause at 1000 ms and a resume at 4500 ms
        // sends 3500. Before any pause lastPauseStamp is 0, so the first resume sends the full
        // current time.
        final long now_stamp = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    json.put("returnFunStr", EReturnType.RETURN_FUNCTION_RESUME.getMsgType());
                    data.put("time", now_stamp - lastPauseStamp);
                    json.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
            }
        });
        Log.e(TAG, "onResume  =============== " + (now_stamp - lastPauseStamp));
    }

    @Override
    protected void onPause() {
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
        super.onPause();

        mUnityPlayer.pause();
        setIsOnPause(1);
        // Recorded after Unity pauses; sendUnityPauseTime subtracts it on the next resume.
        lastPauseStamp = System.currentTimeMillis();
        Log.e(TAG, "onPause  =============== " + lastPauseStamp );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Unity is torn down first. _instance is cleared only if it still points here, so
        // destroying a second instance leaves the live one in place.
        mUnityPlayer.destroy();
        if (_instance == this) _instance = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to every consumer in turn, whatever the request code.
        fb.onActivityResult(requestCode, resultCode, data);
        google.onActivityResult(requestCode, resultCode, data);

        PhotoChooseUtil.getInstance().onActivityResult(requestCode,resultCode,data);

        // 判断udesk的webchromeclient是否为空
        if (getUdeskWebChromeClient() != null) {
            // The check above creates the Udesk client on demand. If creation fails, the client
            // stays null and this call is skipped.
            udeskWebClient.onActivityResult(requestCode,resultCode,data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends platform id, agent id and secondChannel to Unity, then hides the splash. It needs
     * platform from initPlatformAndReport and splashImg from splashInit.
     */
    public void postPlatformInfo() {
        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Gets "" when no callback was registered for INIT_PLATFORM, after an error has been
            // sent to the last known callback.
            json.put("returnFunStr", JavaBridge.getReturnMsgType(EMsgType.INIT_PLATFORM));

            data.put("platformId",platform.getPlatformId());
            data.put("agentId",platform.getAgentId());
            data.put("secondChannel",getResources().getString(R.string.secondChannel));
            json.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 游戏初始化成功提示
        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, json.toString());
        // 关闭界面
        MainActivity.getInstance().hideSplash();
    }

    public void splashInit() {
        // The image is created once and reused; it covers the whole window with a centre-cropped
        // image on a white background.
        if(splashImg == null){
            splashImg = new ImageView(this);
            splashImg.setImageResource(R.drawable.splash);
            splashImg.setBackgroundColor(Color.parseColor("#ffffff"));
            splashImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Add splash image
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);

        this.addContentView(splashImg, lp);
        asyncSendReport(20001);
        Log.e(TAG, "SplashInit ====================== done");
    }
    public void hideSplash (){
        Log.e(TAG, "hideSplash ====================== done");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // INVISIBLE keeps the view in the layout but stops drawing it. The change is
                // posted to the UI thread, so hideSplash can be called from other threads.
                splashImg.setVisibility(View.INVISIBLE);
            }
        });
    }

    public UdeskWebClient getUdeskWebChromeClient(){
        // Creates the client lazily; the result is null when UdeskWebClient construction failed.
        if(udeskWebClient == null){
            createUdesk();
        }
        return udeskWebClient;
    }

    public void setUserId(String id){
        userId = id;
    }
    public String getUserId_2(){ return userId; }

    public int getIsOnPause() {
        return isOnPause;
    }
    public void setIsOnPause(int isOnPause) {
        this.isOnPause = isOnPause;
    }

    /**
     * Adds the user id, MAC address and device id to each event before passing it to the reporter.
     */
    public void onNormalEvent(String eventKey, String eventValue) {
        Log.e(TAG, "onNormalEvent ========================= " + eventKey);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", userId);
        map.put("mac",Tools.getMac(this));
        map.put("gaid",Tools.GetDeviceID());
        reporter.reportEvent(eventKey, map);
    }
    // 直接上报事件
    public void onReportDirectly(String eventKey, Map<String, Object> map){
        reporter.reportEvent(eventKey,map);
    }
    public void onEventChargeHandler(){
        // Passes the platform's last order id and amount together with the current user id.
        reporter.onEventCharge(platform.getLastOrderId(), platform.getLastAmountNum(),userId);
    }

    public IShareManager getShareManager() {
        return shareManager;
    }

    public FacebookLogin getFb() {
        return fb;
    }

    public GoogleLogin getGoogle() {
        return google;
    }

    public NetWorkStateReceiver GetNetWorkReceiver() {
        return netWorkStateReceiver;
    }

    public IPlatform getPlatform() {
        return platform;
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity is unloaded, the task moves to the back instead of the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level frees Unity memory; other levels go to the
        // framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Down, up and multiple key actions are injected into Unity, and its result is returned
        // without calling super; only other actions reach the framework's key handling.
        switch (event.getAction())
        {
            case KeyEvent.ACTION_MULTIPLE:
            case KeyEvent.ACTION_DOWN:
            case KeyEvent.ACTION_UP:
                return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override
    public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the photo chooser and open-setting request codes are routed; any other code is
        // ignored.
        switch (requestCode){
            case PhotoChooseUtil.CHOOSE_PHOTO: // 照片选择
                PhotoChooseUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case OpenSettingHandler.OPEN_SETTING_REQUEST:
                // 打开设置相关的权限申请返回
                OpenSettingHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // 处理普通上报
    private void sendReport(int key){
    }

    @Override
    public void onUnityPlayerQuitted() {
    }

    public void reportAddRes(String res) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("res", res);
        // Reports under the REPORT_ADD message type string, with the result stored under "res".
        onReportDirectly(EMsgType.REPORT_ADD.getMsgType(), map);
    }

    //选项配置
    protected String updateUnityCommandLineArguments(String cmdLine){ return cmdLine; }


}
