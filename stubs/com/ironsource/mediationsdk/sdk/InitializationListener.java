// Stand-in for the IronSource ads SDK: told when init has finished.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
