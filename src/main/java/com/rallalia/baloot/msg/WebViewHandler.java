/*
 * Opens an in-app web view dialog for OPEN_WEB_VIEW messages, taking url and title from the
 * message JSON.
 */
package com.rallalia.baloot.msg;

import com.rallalia.baloot.MainActivity;
import com.rallalia.baloot.enumType.EMsgType;
import com.rallalia.baloot.webview.WebViewDlgMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewHandler implements IMsgHandler {

    @Override
    public void handleMsg(EMsgType type, String msg) {
        switch (type){
            case OPEN_WEB_VIEW:
                String url = "",title="";
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // url is read before title, so a missing title keeps the parsed url, while a
                    // missing url leaves both empty; the dialog opens either way.
                    url = jsonObject.getString("url");
                    title = jsonObject.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WebViewDlgMsg.showWebViewDlg(MainActivity.getInstance(), title, url,"1","","");
                break;
        }
    }

    @Override
    public void reset() {

    }
}
