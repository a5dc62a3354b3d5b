/*
 * Stores a web page request in static fields and asks WebViewManager's handler to show it,
 * rotating the screen first when needed. If the current orientation string equals the flag, a
 * rotation is requested, and a polling thread posts the show message once the reported string
 * changes to the other value. Otherwise the message is posted at once. The handler reads these
 * fields later, so they are set before posting.
 */
package com.rallalia.baloot.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

import com.rallalia.baloot.utils.Tools;

/**
 * 显示Web页面
 */
public class WebViewDlgMsg
{
	private static Activity mainActivity	= null;
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;
	
    /**
     * All string arguments must be non-null; a flag other than "0" or "1" never triggers rotation
     * and shows the page at once.
     */
    public static void showWebViewDlg(Activity context, String title, String url, String isLandScape, String width, String height)
    {
        mainActivity = context;
    	m_strTitle	            = title;
    	m_strUrl				= url;
    	m_strNeedLandscape	    = isLandScape;
    	m_strWidth				= width;
    	m_strHeight				= height;
    	// 老的旋转模式
    	m_strOldScreen	        = Tools.GetScreenOrientation();
        if((m_strOldScreen.equalsIgnoreCase("1") && m_strNeedLandscape.equalsIgnoreCase("1")) || (m_strOldScreen.equalsIgnoreCase("0") && m_strNeedLandscape.equalsIgnoreCase("0")))
		{
			// Landscape for the flag "1", portrait for "0".
			mainActivity.setRequestedOrientation(m_strNeedLandscape.equalsIgnoreCase("1") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// The background thread checks the orientation every 500 ms and sends the show message
			// once the rotation is done.
			new Thread(){
				@Override
				public void run() {
					// 屏幕方向已切换则显示Web页面,否则等待后再查
					while (true) {
						if(( m_strNeedLandscape.equalsIgnoreCase("1") && Tools.GetScreenOrientation().equalsIgnoreCase("0"))||( m_strNeedLandscape.equalsIgnoreCase("0") && Tools.GetScreenOrientation().equalsIgnoreCase("1")))
						{
							Message msg =new Message();
			                msg.what = WebViewManager.SHOW_WEB_VIEW_MSG;
			                // getInstance() may build the handler here on a thread with no Looper,
			                // so the instance must already exist before the polling thread runs.
			                WebViewManager.getInstance().sendMessage(msg);
			                return;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
			}.start();
		}else{
			Message msg =new Message();
	        msg.what = WebViewManager.SHOW_WEB_VIEW_MSG;
	        WebViewManager.getInstance().sendMessage(msg);
		}
    }
}
