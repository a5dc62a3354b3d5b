/*
 * Android Application subclass whose startup only runs the framework's default onCreate.
 */
package com.rallalia.baloot;

import android.app.Application;

public class SnakeApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
