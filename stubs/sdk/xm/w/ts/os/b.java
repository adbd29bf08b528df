package xm.w.ts.os;

import android.content.Context;
import android.util.Log;

import xm.w.ts.a_2;

/**
 * Stand-in for the YouMi offer-wall manager (obfuscated names kept as the app calls them; the ad
 * network is not rebuilt here): a() prepares, a(String) sets the user, a(boolean) server
 * callback, b() exits, c() whether points are reported locally, d() opens the wall and writes
 * it to the log.
 */
public class b {
    private static final b instance = new b();
    private String userId;
    private boolean serverCallback;

    public static b a(Context context) { return instance; }

    public void a() { }

    public void a(String id) { userId = id; }

    public void a(boolean server) { serverCallback = server; }

    public void b() { }

    public boolean c() { return !serverCallback; }

    public void d() {
        Log.d("OfferWall", "YouMi wall appId=" + a_2.appId + " userId=" + userId);
    }
}
