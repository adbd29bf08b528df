package com.datouniao.AdPublisher;

import android.content.Context;

/**
 * Stand-in for the DaTouNiao SDK's configuration.
 */
public class AppConfig {
    String appId;
    String secretKey;
    String clientUserId;
    Context ctx;

    public void setAppID(String appId) { this.appId = appId; }

    public void setSecretKey(String secretKey) { this.secretKey = secretKey; }

    public void setCtx(Context ctx) { this.ctx = ctx; }

    public void setReceiveNotifier(ReceiveNotifier notifier) { }

    public void setClientUserID(String userId) { this.clientUserId = userId; }
}
