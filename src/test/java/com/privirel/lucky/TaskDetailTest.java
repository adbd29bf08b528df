/*
 * Runs the download, install and open task flow on the task detail screen for user 1001 against
 * the test backend. Each test logs in with a clean download cache, opens the screen for an app id
 * and task type, and drives the step button, whose label follows the task state. The process
 * helpers set which of our app and the task app is in front, which the open check reads. Its
 * result comes back through the show preference (0 when the reward was paid, 1 when not) and a
 * dialog shown after the screen resumes.
 */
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

    /**
     * Package of task app 1, and also the process name the open check looks for.
     */
    static final String PKG = "com.example.weather";
    /**
     * Downloads for user 1001 land here, named after the package.
     */
    static final File CACHE = new File("/sdcard/duobao/app/cache/1001");

    /**
     * Kept so tests can move the screen through pause, stop, restart and resume, as leaving and
     * returning do.
     */
    private ActivityController<TaskDetailActivity> controller;
    private TaskDetailActivity detail;
    private ProgressView step;

    /**
     * Depth-first, so children are deleted before their folder, which must be empty to delete.
     * listFiles returns null for a plain or missing file, and a failed delete is ignored.
     */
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
    public void login() {
        // Cleared before login so that a leftover apk or .tmp file from another test cannot change
        // the step label.
        deleteTree(new File("/sdcard/duobao/app/cache"));
        loginAs("13800000001");
    }

    private void open(int appId, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class)
                .putExtra("app_id", appId).putExtra("type", type);
        controller = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup();
        detail = controller.get();
        // The screen is ready once the step button exists and the app title has been filled from
        // the backend's answer.
        waitFor(() -> detail.findViewById(R.id.bt_task_step) != null
                && ((TextView) detail.findViewById(R.id.tv_app_title)).getText().length() > 0);
        step = detail.findViewById(R.id.bt_task_step);
    }

    private String stepText() {
        // The label is the ProgressView's second child.
        return ((TextView) step.getChildAt(1)).getText().toString();
    }

    /** Downloads and installs the task's app as the user does. */
    private void downloadAndInstall(int appId, String pkg) throws Exception {
        // App 3 is the sign-in task and is opened with type 2; the others use type 1.
        open(appId, appId == 3 ? 2 : 1);
        assertEquals("下载", stepText());
        step.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Status 2 marks the task as downloaded on the backend.
        assertEquals(2, (int) backend().user(1001).taskStatus.get(appId));
        assertArrayEquals(backend().apk(appId), Files.readAllBytes(new File(CACHE, pkg + ".apk").toPath()));
        Intent installer = shadowOf(detail).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // A launcher activity and an installed package make the app both launchable and present.
        // The package-added broadcast then switches the label to open.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        shadowOf(detail.getPackageManager()).installPackage(info);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        waitFor(() -> "打开".equals(stepText()));
    }

    private static void processes(int ours, int theirs) {
        processes(ours, theirs, PKG);
    }

    private static void processes(int ours, int theirs, String pkg) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Our process gets the importance ours and the task app's process gets theirs. Pids 100
        // and 200 only keep the two apart.
        ActivityManager.RunningAppProcessInfo self = new ActivityManager.RunningAppProcessInfo("com.privirel.lucky", 100, null);
        self.importance = ours;
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(pkg, 200, null);
        other.importance = theirs;
        shadowOf(am).setProcesses(Arrays.asList(self, other));
    }

    private static final int FRONT = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    private static final int BACK = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;

    @Test
    public void downloadInstallOpenEarnsTheCoins() throws Exception {
        downloadAndInstall(1, PKG);
        // Our app is in the background and the task app in front, so the open check keeps
        // counting.
        processes(BACK, FRONT);
        step.performClick();
        // Pausing and stopping stand for leaving the screen for the launched app.
        controller.pause().stop();
        // the screen has taken the reward's answer (the backend adds the coins before it answers)
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 0);
        // Task 1 pays 100 coins. The dialog shown after returning names the same amount, and
        // status 3 marks the task as done.
        assertEquals(100, backend().user(1001).gold);
        controller.restart().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskOkDialog && dialog.isShowing());
        assertEquals("恭喜您获得100金币", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(3, (int) backend().user(1001).taskStatus.get(1));
    }

    @Test
    public void leavingTheAppEarlyShowsTaskNoDialogAndRetryReopens() throws Exception {
        downloadAndInstall(1, PKG);
        processes(BACK, FRONT);
        step.performClick();
        // Consumes the app's launch intent, so the next started activity read below is the
        // retry's.
        shadowOf(detail).getNextStartedActivity();
        controller.pause().stop();
        // the check has counted the app in front once (its clock runs), then the user comes back
        waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("CheckOpenThread").stream()
                .anyMatch(l -> l.msg.equals("------版本大于5.0-----" + PKG)));
        // Our app coming back to the front ends the check early, so it reports not done.
        processes(FRONT, BACK);
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 1);
        controller.restart().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TaskNoDialog && dialog.isShowing());
        assertEquals(0, backend().user(1001).gold);
        // Confirming the dialog retries by launching the task app again.
        dialog.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> true);
        Intent reopened = shadowOf(detail).getNextStartedActivity();
        assertEquals(PKG, reopened.getComponent().getPackageName());
        // Resetting to -1 makes the wait below see only the value written by the new check.
        detail.getSharedPreferences("lucky_pref", 0).edit().putInt("show", -1).commit();
        controller.pause().resume(); // back on the screen: the new check stops and reports it
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 1);
    }

    @Test
    public void aPartialDownloadShowsResumeAndResumesWithARangeRequest() throws Exception {
        // Status 4 with 5000 bytes in the .tmp file marks an unfinished download, so the label
        // offers to resume.
        backend().user(1001).taskStatus.put(1, 4);
        CACHE.mkdirs();
        byte[] apk = backend().apk(1);
        Files.write(new File(CACHE, PKG + ".apk.tmp").toPath(), Arrays.copyOf(apk, 5000));
        open(1, 1);
        assertEquals("继续下载", stepText());
        step.performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The finished file equals the whole apk, although only its first 5000 bytes were there
        // before.
        assertArrayEquals(apk, Files.readAllBytes(new File(CACHE, PKG + ".apk").toPath()));
    }

    @Test
    public void aRangeTheServerRefusesEndsTheDownload() throws Exception {
        backend().user(1001).taskStatus.put(1, 4);
        CACHE.mkdirs();
        // the whole file is already there, so the server refuses the range after its end
        Files.write(new File(CACHE, PKG + ".apk.tmp").toPath(), backend().apk(1));
        open(1, 1);
        step.performClick();
        waitFor(() -> "任务已下架或服务器异常".equals(lastToast()));
        // After the refusal, the label still offers to resume.
        assertEquals("继续下载", stepText());
    }

    @Test
    public void anOpenCheckThatCannotSeeOurOwnProcessCountsTheTime() throws Exception {
        downloadAndInstall(1, PKG);
        // Only the task app is listed. Without our own process, the check still counts its time
        // and the reward is paid.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(PKG, 200, null);
        other.importance = FRONT;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other));
        step.performClick();
        controller.pause().stop();
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 0);
        assertEquals(100, backend().user(1001).gold);
    }

    @Test
    public void aWrongTokenEarnsNoCoins() throws Exception {
        downloadAndInstall(1, PKG);
        // the token is built from another user's id than the session's
        com.privirel.lucky.model.CacheConfig.getInstance().setUserId(1002);
        processes(BACK, FRONT);
        step.performClick();
        controller.pause().stop();
        waitFor(() -> "参数错误".equals(lastToast()));
        assertEquals(0, backend().user(1001).gold);
        // The reward is rejected, so no coins are paid and the task stays at status 2.
        assertEquals(2, (int) backend().user(1001).taskStatus.get(1));
    }

    @Test
    public void signInTaskSignsInOnceADay() throws Exception {
        downloadAndInstall(3, "com.example.ledger");
        processes(BACK, FRONT, "com.example.ledger");
        step.performClick();
        controller.pause().stop();
        // The sign-in task pays 20 coins and records today as the signed day for app 3.
        waitFor(() -> backend().user(1001).gold == 20);
        assertEquals(Arrays.asList(backend().today), backend().user(1001).signDays.get(3));
    }

    @Test
    public void aSecondSignInTheSameDayIsReportedAsNotDone() throws Exception {
        downloadAndInstall(3, "com.example.ledger");
        // Today is already recorded, so this sign-in is reported as not done and pays nothing.
        backend().user(1001).signDays.put(3, new java.util.ArrayList<>(Arrays.asList(backend().today)));
        processes(BACK, FRONT, "com.example.ledger");
        step.performClick();
        controller.pause().stop();
        waitFor(() -> detail.getSharedPreferences("lucky_pref", 0).getInt("show", -1) == 1);
        assertEquals(0, backend().user(1001).gold);
    }
}
