package xm.w.ts;

import android.content.Context;

/**
 * Stand-in for the YouMi SDK's entry (obfuscated name kept as the app calls it): a(appId,
 * secret, ...) initialises it.
 */
public class a_2 {
    public static String appId;

    private static final a_2 instance = new a_2();

    public static a_2 a(Context context) { return instance; }

    public void a(String id, String secret, boolean testMode, boolean debug) { appId = id; }
}
