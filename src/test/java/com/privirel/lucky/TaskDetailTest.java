package com.privirel.lucky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.privirel.lucky.v_activities.TaskDetailActivity;
import com.privirel.lucky.v_dialog.TaskNoDialog;
import com.privirel.lucky.v_dialog.TaskOkDialog;
import com.privirel.widget.ProgressView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class TaskDetailTest extends AppTestBase {

    static final String PKG = "com.example.weather";
    static final File CACHE = new File("/sdcard/duobao/app/cache/1001");

    private ActivityController<TaskDetailActivity> controller;
    private TaskDetailActivity detail;
    private ProgressView step;

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    @Before
    public void openDetail() {
        deleteTree(new File("/sdcard/duobao/app/cache"));
        loginAs("13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("app_id", 1).putExtra("type", 1).putExtra("title", "天气通").putExtra("coin", 100);
        controller = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        detail = controller.get();
        waitFor(() -> detail.findViewById(R.id.bt_task_step) != null
                && "天气通".equals(((TextView) detail.findViewById(R.id.tv_app_title)).getText().toString()));
        step = detail.findViewById(R.id.bt_task_step);
    }

    private String stepText() {
        return ((TextView) step.getChildAt(1)).getText().toString();
    }

    /** Downloads and installs the task's app as the user does. */
    private void downloadAndInstall() throws Exception {
        assertEquals("下载", stepText());
        step.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(2, (int) backend().user(1001).taskStatus.get(1));
        assertArrayEquals(backend().apk(1), Files.readAllBytes(new File(CACHE, PKG + ".apk").toPath()));
        Intent installer = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = PKG;
        resolve.activityInfo.name = PKG + ".Main";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = PKG;
        shadowOf(detail.getPackageManager()).installPackage(info);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        waitFor(() -> "打开".equals(stepText()));
    }

    private static void processes(int ours, int theirs) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo("com.privirel.lucky", 100, null);
        self.importance = ours;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(PKG, 200, null);
        other.importance = theirs;
        shadowOf(am).setProcesses(Arrays.asList(self, other));
    }

    private static final int FRONT = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    private static final int BACK = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;

    @Test
    public void downloadInstallOpenEarnsTheCoins() throws Exception {
        downloadAndInstall();
        processes(BACK, FRONT);
        step.performClick();
        controller.pause().stop();
        waitFor(() -> backend().user(1001).gold == 100);
        controller.restart().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskOkDialog && dialog.isShowing());
        assertEquals("恭喜您获得100金币", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(3, (int) backend().user(1001).taskStatus.get(1));
    }

    @Test
    public void leavingTheAppEarlyShowsTaskNoDialogAndRetryReopens() throws Exception {
        downloadAndInstall();
        processes(BACK, FRONT);
        step.performClick();
        shadowOf(detail).getNextStartedActivity();
        controller.pause().stop();
        Thread.sleep(300);
        processes(FRONT, BACK);
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 1);
        controller.restart().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskNoDialog && dialog.isShowing());
        assertEquals(0, backend().user(1001).gold);
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> true);
        Intent reopened = shadowOf(detail).getNextStartedActivity();
        assertEquals(PKG, reopened.getComponent().getPackageName());
    }
}
