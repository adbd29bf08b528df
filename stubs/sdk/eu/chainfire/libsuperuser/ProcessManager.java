package eu.chainfire.libsuperuser;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the process lister the open check calls (not part of the served libsuperuser;
 * names kept as the app calls them): a() lists the device's running app processes from the
 * ActivityManager. Process.a() is the package (process name without a ":suffix"), d the parent
 * pid (the same for all app processes), l "fg" for foreground or visible, else "bg".
 */
public class ProcessManager {
    public static final int APP_PARENT_PID = 1;

    /** Where the list comes from, for the open check's log. */
    public static String a_4 = "ActivityManager.getRunningAppProcesses";

    public static class Process {
        private final String name;
        public int d;
        public String l;

        public Process(String name, int ppid, String policy) {
            this.name = name;
            this.d = ppid;
            this.l = policy;
        }

        public String a() {
            int colon = name.indexOf(':');
            return colon < 0 ? name : name.substring(0, colon);
        }
    }

    public static List<Process> a() {
        List<Process> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) appContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            boolean front = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            list.add(new Process(info.processName, APP_PARENT_PID, front ? "fg" : "bg"));
        }
        return list;
    }

    private static Context appContext() {
        return com.privirel.lucky.LuckyApplication.appContext;
    }
}
