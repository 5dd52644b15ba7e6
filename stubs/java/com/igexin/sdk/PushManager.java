// Stand-in for the Getui push client (com.igexin.sdk.PushManager): no push service; initialize gives
// this install a client id, which getClientid then answers.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }
}
