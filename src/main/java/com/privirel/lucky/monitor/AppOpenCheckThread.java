/*
 * Polls on its own thread, every 200 ms, whether a task's target app stays open for intervalMs. On
 * Lollipop and later it reads ProcessManager's list and compares the target's process with this
 * app's own by their d and l fields. On earlier versions it reads ActivityManager importance
 * values. A passing poll calls checkElapsed, which starts the clock on its first call and ends the
 * loop once intervalMs has passed. A failing poll after the clock has started ends the loop. The
 * outcome goes to TaskDetailController.openCallback, and log collects diagnostics.
 */
package com.privirel.lucky.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.privirel.lucky.LuckyApplication;
import com.privirel.lucky.account.EmulatorDetector;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.m_bean.TaskDetailBean;

import eu.chainfire.libsuperuser.ProcessManager;

import java.util.List;

public class AppOpenCheckThread extends Thread {

    private long intervalMs = 0;
    /**
     * Gives up a minute after the interval would end: with intervalMs 30000, the loop quits after
     * 90000 ms if the interval is never completed.
     */
    private long timeoutMs;
    private String tag;
    private TaskDetailBean task;
    /**
     * Volatile because stopCheck writes it from another thread while run reads it.
     */
    private volatile boolean running = true;

    private boolean intervalReached = false;
    private long startTime;
    /**
     * Starts with the device info text; each diagnostic is appended only when log does not already
     * contain it, so repeated polls do not grow it.
     */
    private String log = EmulatorDetector.deviceInfoJson + "+";

    public AppOpenCheckThread(TaskDetailBean task, int intervalMs) {
        this(task, intervalMs, "");
    }

    public AppOpenCheckThread(TaskDetailBean task, int intervalMs, String tag) {
        this.task = task;
        this.intervalMs = intervalMs;
        timeoutMs = intervalMs + 60 * 1000;
        this.tag = tag;
    }

    /**
     * startTime 0 means the clock has not started. With intervalMs 10000 and a start at t=1000, a
     * call at t=11000 gives 10000 >= 10000 and ends the loop with success.
     */
    private void checkElapsed(){
        if(startTime > 0){
            if(System.currentTimeMillis() - startTime >= intervalMs){
                running = false;
                intervalReached = true;
            }
        }else{
            startTime = System.currentTimeMillis();
        }
    }


    /**
     * The loop stops at its next check, and the result is false unless the interval was already
     * reached.
     */
    public void stopCheck() {
        running = false;
    }

    /**
     * Does nothing when no callback is registered.
     */
    public void reportResult(boolean success) {
        if (TaskDetailController.openCallback != null) {
            TaskDetailController.openCallback.onOpenResult(task, success);
        }
    }

    public boolean isRunning() {
        return running;
    }


    @Override
    public void run() {
        intervalReached = false;
        long windowStart = System.currentTimeMillis();
        startTime = 0;
        // Ends when running is cleared (success, failure or stopCheck) or when timeoutMs has
        // passed since the run started.
        while (running && System.currentTimeMillis() - windowStart <= timeoutMs) {
            String packageName = task.getAppInfo().getPackageName();
            String thisPackage = LuckyApplication.appContext.getPackageName();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                List<ProcessManager.Process> processList = ProcessManager.a();
                // An empty or missing list still counts as a passing poll, so time accrues without
                // any process data.
                if(processList == null || processList.size() == 0){
                    if(!log.contains("processList size : 0")){
                        log += "processList size : 0, " + ProcessManager.a_4;
                    }
                    checkElapsed();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // continue skips the sleep at the loop's end, so this branch sleeps on its own
                    // first.
                    continue;
                }
                ProcessManager.Process ownProcess = null;
                // This app's own process is the first entry whose name contains its package name.
                for (ProcessManager.Process p : processList) {
                    if (p != null && p.a() != null && p.a().contains(thisPackage)) {
                        ownProcess = p;
                        break;
                    }
                }
                // 选出目标应用的进程, 优先取与本应用 ppid 相同且不在后台的
                ProcessManager.Process targetProcess = null;
                // A match with the same d and an l other than "bg" wins at once. Otherwise the
                // first match is kept and later ones may replace it. When the kept pick's d
                // differs from the own process's d, the inner condition holds for every p, so the
                // last match becomes the pick.
                for (ProcessManager.Process p : processList) {
                    if (p != null && p.a() != null && p.a().contains(packageName)) {
                        if (ownProcess != null && p.d == ownProcess.d) {
                            if (!"bg".equals(p.l)) {
                                targetProcess = p;
                                break;
                            }
                        }
                        if (targetProcess == null) {
                            targetProcess = p;
                        } else if (ownProcess != null && targetProcess != null) {
                            if (ownProcess.d == targetProcess.d) {
                                if (!"bg".equals(p.l)) {
                                    targetProcess = p;
                                }
                            } else if (p.d == ownProcess.d || Math.abs(p.d - ownProcess.d) > 0) {
                                targetProcess = p;
                            }
                        }
                    }
                }
                // Missing either process counts as a passing poll; continue also skips the 200 ms
                // sleep, so the next poll runs at once.
                if (ownProcess == null || targetProcess == null) {
                    checkElapsed();
                    Log.d("CheckOpenThread", "------按时间统计-----" + packageName);
                    continue;
                } else {

                    // A process line is appended only when its ppid text is not already in the
                    // log.
                    if(!log.contains("process1") || !log.contains("ppid=" + ownProcess.d)){
                        log += "process1: package=" + ownProcess.a() + " ppid=" + ownProcess.d + " policy=" + ownProcess.l + " \n";
                    }
                    if(!log.contains("process2") || !log.contains("ppid=" + targetProcess.d)){
                        log += "process2: package=" + targetProcess.a() + " ppid=" + targetProcess.d + " policy=" + targetProcess.l + " \n";
                    }

                    // Three accepted cases: the same d with l not "un", "er" or "bg"; a different
                    // d with l values accepted by the second clause; or the same d with targetProcess
                    // in "bg" and ownProcess.l neither "fg" nor empty.
                    if ((ownProcess.d == targetProcess.d && !"un".equals(targetProcess.l) && !"er".equals(targetProcess.l) && !"bg".equals(targetProcess.l))
                            || (Math.abs(ownProcess.d - targetProcess.d) > 0 && ("bg".equals(ownProcess.l) || "".equals(ownProcess.l) || "".equals(targetProcess.l) || "fg".equals(targetProcess.l)))
                            || (ownProcess.d == targetProcess.d && "bg".equals(targetProcess.l) && !"fg".equals(ownProcess.l) && !"".equals(ownProcess.l))) {
                        checkElapsed();
                        Log.d("CheckOpenThread", "------版本大于5.0-----" + packageName);
                    } else {
                        Log.d("CheckOpenThread", "------版本大于5.0--进程有问题---" + packageName);
                        // A failing poll after the clock has started ends the loop with failure.
                        // Before that, it only keeps startTime at 0 and polling goes on until the
                        // timeout.
                        if(startTime > 0){
                            running = false;
                        }
                        startTime = 0;
                    }
                }
            } else {
                // Before Lollipop, the running processes and their importance values from
                // ActivityManager decide the outcome.
                ActivityManager am = (ActivityManager) LuckyApplication.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                // An empty list counts as a passing poll, and continue skips the sleep.
                if(appProcesses.size() == 0){
                    log += "running process List size : 0";
                    checkElapsed();
                    continue;
                }
                Log.d("CheckOpenThread", "-----------" + appProcesses.size());
                for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
                    // The first process whose name contains the target package and whose
                    // importance is not SERVICE decides this poll. If none matches, the poll
                    // changes nothing.
                    if (process.processName.contains(packageName)) {
                        if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            Log.d("CheckOpenThread", "------11-----" + process.processName + " " + packageName + " " + process.importance);
                            Log.d("CheckOpenThread", "------22-----" + startTime + " " + System.currentTimeMillis());

                            if(!log.contains("process info: package=" + process.processName)) {
                                log += "process info: package=" + process.processName + " importance=" + process.importance + " \n";
                            }

                            // Foreground, visible or importance 130 pass; any other importance
                            // fails.
                            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                    || process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                                    || process.importance == 130) {
                                checkElapsed();

                                Log.d("CheckOpenThread", "------版本低于5.0--info---" + process.processName + " " + packageName + " " + process.importance);
                                Log.d("CheckOpenThread", "------版本低于5.0--time---" + startTime + " " + System.currentTimeMillis());
                            } else {
                                if(startTime > 0){
                                    running = false;
                                }
                                startTime = 0;
                                Log.d("CheckOpenThread", "------版本低于5.0--失败---");
                            }

                            break;
                        }
                    }
                }
            }
            // Sets the 200 ms pace between polls for the branches that reach this point.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // intervalReached means intervalMs was reached. A stopCheck() call or the outer timeout reports
        // failure and appends the times to the log.
        if (intervalReached) {
            reportResult(true);
        } else {
            reportResult(false);
            log += " checkStartTime:" + startTime + " stopTime:" + System.currentTimeMillis();
        }

    }
}
