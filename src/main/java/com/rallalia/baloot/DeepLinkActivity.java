/*
 * Acts as a short-lived entry point for deep links. It brings MainActivity forward and reads the
 * deepLinkParams query parameter. If MainActivity reports it is initialised, the parameter is
 * passed to it straight away; otherwise it is parked in a static field that MainActivity.setInit
 * reads later. The activity then finishes itself.
 */
package com.rallalia.baloot;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.rallalia.baloot.enumType.ELogType;
import com.rallalia.baloot.utils.Tools;

public class DeepLinkActivity extends Activity {

    /**
     * Shared with MainActivity.setInit. For example, a link with deepLinkParams=abc that arrives
     * before init leaves "abc" here, and setInit later sends it on.
     */
    public static String deepLinkQuery = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = this.getIntent().getData();
        String query =data == null ? "" : data.getQuery();

        Intent intent = new Intent();
        intent.setClass(this,MainActivity.class);
        startActivity(intent);

        Log.e(Tools.TAG, ELogType.NORMAL_LOG.getTypeValue()+"query:"+query);

        String deepLinkParams = data == null ? null : data.getQueryParameter("deepLinkParams");
        // Cleared on every launch, so any older cached value is replaced or dropped.
        deepLinkQuery = "";
        // 若该param存在
        if(deepLinkParams !=null && deepLinkParams.length()>0) {
            // deepLinkParams存在得处理
           if( MainActivity.getInstance() !=null &&  MainActivity.getInstance().isInit() ) {
               // 若Main以创建，还不用缓存
               MainActivity.getInstance().onGetDeepLinkData(deepLinkParams);
           }else{
               // 若Main都没创建，缓存下来
               deepLinkQuery = deepLinkParams;
           }
        }
        finish();
    }
}
