/*
 * On every broadcast it receives, it walks all networks ConnectivityManager reports. It writes one
 * debug line as soon as one of them is connected; otherwise it does nothing.
 */
package com.privirel.lucky.c_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent data) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info[] = cm.getAllNetworkInfo();
            // Returning at the first CONNECTED entry limits the output to one line per broadcast.
            for (int i=0; i<info.length; i++) {
                NetworkInfo.State state = info[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    Log.d("","-----NetworkChangeBroadcastReceiver----");
                    return ;
                }
            }
        }
    }
}
