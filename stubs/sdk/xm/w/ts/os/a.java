package xm.w.ts.os;

import android.content.Context;

/**
 * Stand-in for the YouMi SDK's wall browser settings (obfuscated names kept as the app calls
 * them): a(String) title, a(int) title colour, a(boolean) points bar.
 */
public class a {
    private static final a instance = new a();

    public static a a(Context context) { return instance; }

    public void a(String title) { }

    public void a(int color) { }

    public void a(boolean visible) { }
}
