package xm.w.ts.os;

import android.content.Context;

/**
 * Stand-in for the YouMi SDK's points manager (obfuscated names kept as the app calls them).
 */
public class e {
    private static final e instance = new e();

    public static e a(Context context) { return instance; }

    public void a(boolean notificationTip) { }

    public void b(boolean toastTip) { }

    public void a(c listener) { }
}
