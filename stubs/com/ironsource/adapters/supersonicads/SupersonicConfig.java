// Stand-in for the IronSource ads SDK: the adapter config, which only keeps the client-side
// callbacks setting.
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static SupersonicConfig configObj = null;
    private boolean clientSideCallbacks = false;

    public static synchronized SupersonicConfig getConfigObj() {
        if (configObj == null) {
            configObj = new SupersonicConfig();
        }
        return configObj;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
