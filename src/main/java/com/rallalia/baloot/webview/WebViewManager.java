/*
 * Handles messages on the thread it was created on, opening and closing a single web dialog for
 * the Unity game. A show message configures the dialog from the fields WebViewDlgMsg stored, then
 * shows it. A quit message dismisses it and reports back to Unity with a JSON callback.
 */
package com.rallalia.baloot.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallalia.baloot.JavaBridge;
import com.rallalia.baloot.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	消息处理类,需要在UI线程中实例化,然后定义与构建消息在UI线程中处理
 */
public class WebViewManager extends Handler
{
	/**
	 * 打开Web对话框
	 */
    public static final int SHOW_WEB_VIEW_MSG = 0xa3;
    /**
     * 退出Web对话框
     */
    public static final int WEB_VIEW_QUIT_MSG = 0xa5;
    /**
     * Web对话框参数获取
     */
    public static final int WEB_VIEW_PARAM	  = 0xb2;
    private MyWebView myWebView		// Web组件
    = null;
    private static WebViewManager _instance;
    WeakReference<Activity> mActivity;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so the first
     * getInstance() call decides which thread handles every message.
     */
    WebViewManager()
    {
    	mActivity = new WeakReference<Activity>(MainActivity.getInstance());
    }

    public static WebViewManager getInstance()
    {
        if (_instance == null)
            _instance = new WebViewManager();

        return _instance;
    }

    public void onResume()
    {
    	if (myWebView != null)
            myWebView.startFunction();
    }

    @Override
    public void handleMessage(Message msg)
    {
    	switch (msg.what)
        {
	        case SHOW_WEB_VIEW_MSG :
	        {
	        	// A fixed size is used only for a non-landscape request with both width and height
	        	// non-empty; e.g. flag "0", width "800", height "" falls back to the flag-only
	        	// form.
	        	if (!WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") && WebViewDlgMsg.m_strWidth.length() != 0 && WebViewDlgMsg.m_strHeight.length() != 0)
	        		MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strWidth, WebViewDlgMsg.m_strHeight);
	        	else
	        	MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strNeedLandscape);
	
	    		try
	    		{
	            if (MainActivity.getInstance() != null)
	            {
	            	if (myWebView == null)
	            		myWebView = new MyWebView(MainActivity.getInstance());
	            	myWebView.show();
	            }
	    		}
	    		catch (Exception e)
	    		{
	    			Log.e("Unity", "SHOW_WEB_VIEW_MSG_ERROR!!!");
	    		}
	
	            break;
	        }
	
	        case WEB_VIEW_PARAM :
	        {
	            String url = (String) msg.obj;
	            break;
	        }
	
	        case WEB_VIEW_QUIT_MSG :
	            if (myWebView != null)
	            {
	            	System.out.println("dismiss webView");
	                myWebView.dismiss();
	                // Clearing the field makes the next show build a fresh dialog, and a repeated
	                // quit then does nothing, so Unity gets one callback per dismissal.
	                myWebView = null;

        	        // The payload is {"returnFunStr": JavaBridge.returnFunStr, "data": {}}, sent
        	        // to the object and method named by JavaBridge.
        	        JSONObject resultJs = new JSONObject();
        	        JSONObject resultData = new JSONObject();

        	        try {
        	            resultJs.put("returnFunStr", JavaBridge.returnFunStr);

        	            resultJs.put("data", resultData);
        	        } catch (JSONException e) {
        	            e.printStackTrace();
        	        }

        	        // C#是调用安卓命令完成之后的回调（安卓完成之后，C#再做什么由C#开发哦）
        	        UnityPlayer.UnitySendMessage(JavaBridge.receiveObjStr, JavaBridge.receiveCsharpStr, resultJs.toString());

	            }
		     break;
        	}
    }
}
