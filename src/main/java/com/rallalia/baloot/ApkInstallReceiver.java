/*
 * Logs package install, removal and replacement broadcasts. register attaches this receiver with
 * the filter from getIntentFilter. onReceive turns the broadcast action into a short label and
 * logs it with the package name. unregister detaches the same instance, so register and unregister
 * must be paired on one receiver object.
 */
package com.rallalia.baloot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class ApkInstallReceiver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("ApkInstallReceiver", "contextcontextcontextcontext:"+context);
        // The package name is the scheme-specific part of the broadcast's package: URI, so a
        // broadcast that carries no data would throw here.
        String packageName = intent.getData().getSchemeSpecificPart();
        String action = intent.getAction();

        String type = null;
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            type = "app_install";//添加
        } else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            type = "removed";//移除
        } else  if(Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            type = "replaced";//替换
        } else  if(Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            type = "changed";//改变
        } else  if(Intent.ACTION_PACKAGE_RESTARTED.equals(action)){
            type = "restarted";//重启
        }
        // An action that matches none of the branches above leaves type null, and nothing more is
        // logged.
        if(null != type) {

            Log.i("info", "type:"+type+",packageName:"+packageName);
        }
    }

    public IntentFilter getIntentFilter() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and a filter without a data scheme matches only
        // intents that have no data, so this scheme is needed for the filter to match them.
        packageFilter.addDataScheme("package");
        return packageFilter;
    }

    public void register(Context context) {
        context.registerReceiver(this, getIntentFilter());
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }

}
