// Stand-in for the Unity engine's player lifecycle listener: the events the player would report
// to its host activity.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {

    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
