/*
 * A service with no behaviour of its own; onBind returns null, so clients cannot bind to it.
 */
package com.privirel.lucky.c_services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppDownloadService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
