// Stand-in for the Unity engine's player view: an empty FrameLayout whose lifecycle calls do
// nothing; every message sent to Unity is printed as one line on System.out.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
        super(activity);
    }

    /**
     * Prints "UnitySendMessage <gameObject> <method> <message>" as one line; synchronized so lines
     * from different threads never interleave.
     */
    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        // Only prints; Unity's UnitySendMessage calls the method on the named game object.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
        System.out.flush();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void newIntent(Intent intent) {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
