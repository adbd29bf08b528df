/*
 * Fetches one task's detail for a TaskDetailController and runs the APK downloads started from it.
 * startDownload registers the app, starts a DownloadProgressThread that polls the .apk.tmp file,
 * and posts a ranged request whose DownloadCallback streams the body into that file and renames it
 * to .apk. downloadingApps and downloadCalls, keyed by package name, are the shared state:
 * removing an entry ends the progress loop. Every ending path (pause, failure, finish) removes the
 * entry and starts the next app from waitingQueue. Files live in the folder CacheConfig derives
 * from the current user id.
 */
package com.privirel.lucky.model;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.account.AppInstallChecker;
import com.privirel.lucky.account.DownloadFileUtil;
import com.privirel.lucky.actions.DownloadAppAction;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.lucky.actions.TaskDetailAction;
import com.privirel.lucky.controller.AppDataManager;
import com.privirel.lucky.controller.TaskDetailController;
import com.privirel.lucky.m_bean.AppBean;
import com.privirel.lucky.m_bean.TaskDetailBean;
import com.privirel.lucky.m_json.AppJson;
import com.privirel.lucky.m_json.ResponseJson;
import com.privirel.lucky.m_json.TaskDetailJson;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadModel {

    /**
     * Receives every result and progress report, called directly from the progress thread and the
     * HTTP callbacks with no switch to the main thread.
     */
    private TaskDetailController listener;
    // 当前最大同时下载量
    private int maxDownloads = 1;
    // 当前最大等待排队量
    private int maxWaiting = 0;
    // 下载队列
    private List<AppBean> waitingQueue;
    // 下载中应用
    private Map<String, AppBean> downloadingApps;
    // 下载线程
    private Map<String, Call> downloadCalls;
    // 数据管理
    private AppDataManager dataManager;
    // 缓存管理
    private CacheConfig cacheConfig;

    public DownloadModel(TaskDetailController listener) {
        this.listener = listener;
        this.waitingQueue = new ArrayList<AppBean>();
        // Synchronized wrappers, because the progress thread reads downloadingApps while HTTP
        // callbacks and UI calls add and remove entries.
        this.downloadingApps = Collections.synchronizedMap(new HashMap<String, AppBean>());
        this.downloadCalls = Collections.synchronizedMap(new HashMap<String, Call>());
        dataManager = AppDataManager.getInstance();
        cacheConfig = CacheConfig.getInstance();
    }

    /**
     * Combines the server task status with local facts (installed package, finished APK, partial
     * file, this model's running and queued downloads) into the display status. The order of the
     * checks decides ties. For STATUS_TASK_DOWNING an installed app shows disabled even if its APK
     * is on disk, while for STATUS_TASK_DOWN a ready APK wins over an installed one. A status
     * matching no branch leaves the display status unchanged, and a null app is ignored.
     */
    private void applyDisplayStatus(AppBean app, int status) {
        if (app == null) {
            return;
        }
        if (status == AppJson.STATUS_TASK_DOWNING) {
            if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已安装
                app.setDisplayStatus(AppBean.STATUS_DISABLE);
            } else if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // Apk已下载
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else if (DownloadFileUtil.hasPartialFile(app.getPackageName())) {
                // Apk暂存文件
                if (isDownloading(app.getPackageName())) {
                    // 下载中
                    app.setDisplayStatus(AppBean.STATUS_DOWN_ING);
                } else if (isWaiting(app.getPackageName())) {
                    // 待下载中
                    app.setDisplayStatus(AppBean.STATUS_WAITING);
                } else {
                    // 未下载
                    app.setDownSize(DownloadFileUtil.getPartialSize(app
                            .getPackageName()));
                    // Set after the partial size is stored, so a paused entry can show how many
                    // bytes are already on disk.
                    app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
                }
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_NO) {
            // An installed package is shown disabled; otherwise it is offered as not downloaded.
            if (AppInstallChecker.isInstalled(app.getPackageName())) {
                app.setDisplayStatus(AppBean.STATUS_DISABLE);
            } else {
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_DOWN) {
            if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // 待安装
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已完成
                app.setDisplayStatus(AppBean.STATUS_INSTALLED);
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_INSTALL) {
            if (AppInstallChecker.isInstalled(app.getPackageName())) {
                // 已完成
                app.setDisplayStatus(AppBean.STATUS_INSTALLED);
            } else if (DownloadFileUtil.isApkReady(app.getPackageName())) {
                // 安装包
                app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
            } else {
                // 空闲
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
        } else if (status == AppJson.STATUS_TASK_OVER) {
            // 隐藏状态
            app.setDisplayStatus(AppBean.STATUS_TASK_OVER);
        }
    }

    // 下载管理特有
    public void loadTaskDetail(int appId, int type) {

        TaskDetailAction taskDetailAction = new TaskDetailAction();
        taskDetailAction.setParams(appId, type);
        taskDetailAction.setHttpCallback(new HttpCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // Network failures reach the controller as a null bean with code -1.
                listener.notifyTaskResult(null, -1, "请求异常,请检查网络!");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                super.onResponse(response);
                try {

                    String responseString = response.body().string();
                    ResponseJson responseJson = JSON.parseObject(
                            responseString, ResponseJson.class);
                    Log.d("TaskDetailModel", "----task-detail---"
                            + responseJson.getCode() + " "
                            + responseJson.getMsg() + " "
                            + responseJson.getData());
                    // Only code 0 with non-empty data counts as success; empty data and any other
                    // code both report -1 with the server's message.
                    if (responseJson.getCode() == 0) {
                        if (!TextUtils.isEmpty(responseJson.getData())) {
                            TaskDetailJson taskDetailJson = JSON.parseObject(
                                    responseJson.getData(),
                                    TaskDetailJson.class);

                            // The user id is stored before any download starts, which moves the
                            // cache folder to that user's sub-folder for later path lookups.
                            cacheConfig.setUserId(taskDetailJson.getUid());

                            TaskDetailBean taskBean = new TaskDetailBean();

                            // 应用数据
                            AppJson appJson = taskDetailJson.getApp_info();
                            AppBean appBean = new AppBean();
                            appBean.setPackageName(appJson.getPackage_name());
                            appBean.setAppId(appJson.getApp_id());
                            appBean.setGold(appJson.getGold());
                            appBean.setIconPath(appJson.getIcon_path());
                            appBean.setName(appJson.getName());
                            appBean.setDownloadUrl(appJson.getDownload_url());
                            appBean.setSize(appJson.getSize());
                            int status = appJson.getStatus();
                            appBean.setStatus(status);
                            // Runs after setPackageName and setStatus, because every local lookup
                            // keys on the package name.
                            applyDisplayStatus(appBean, status);
                            appBean.setDesc(appJson.getDesc());
                            taskBean.setAppInfo(appBean);

                            // 任务类型
                            taskBean.setType(taskDetailJson.getType());
                            // 任务状态
                            taskBean.setToday(taskDetailJson.getToday());
                            // 任务时长
                            taskBean.setNeedTime(taskDetailJson.getNeed_time());
                            // 任务流程
                            taskBean.setList(taskDetailJson.getList());

                            listener.notifyTaskResult(taskBean, 0,
                                    responseJson.getMsg());
                        } else {
                            listener.notifyTaskResult(null, -1, responseJson.getMsg());
                        }
                    } else {
                        Log.d("TaskDetailModel", "获取任务数据错误"
                                + responseJson.getCode() + " "
                                + responseJson.getMsg());
                        listener.notifyTaskResult(null, -1,
                                responseJson.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing, including a response without app_info, ends
                    // here with code -1.
                    listener.notifyTaskResult(null, -1, "请求异常,请检查网络!");
                }
            }
        });
        taskDetailAction.post();
    }

    /**
     * Starts the download now, queues it, or rejects it, depending on how many downloads are
     * running.
     */
    public void startDownload(AppBean app) {

        // With maxDownloads 1 and maxWaiting 0, a second start while one runs finds a queue size
        // of 0 not below 0 and is rejected with code -2. The queue branch is reached only if
        // maxWaiting is larger.
        if (downloadingApps.size() == maxDownloads) {
            // 下载最大量等于排队量, 返回下载排队数量超限
            if (waitingQueue == null || waitingQueue.size() < maxWaiting) {
                waitingQueue.add(app);
                app.setDisplayStatus(AppBean.STATUS_WAITING);
                listener.notifyAppResult(app, 0, "等待中");
                return;
            }
            listener.notifyAppResult(app, -2, "下载排队数量超限");
            return;
        }
        // The app is registered before its progress thread starts, because the thread's loop stops
        // as soon as isDownloading is false.
        downloadingApps.put(app.getPackageName(), app);
        app.setDisplayStatus(AppBean.STATUS_DOWN_ING);
        new DownloadProgressThread(app).start();
        listener.notifyAppResult(app, 0, "下载中");

        // The folder is read from CacheConfig at this moment, so it follows the most recently set
        // user id.
        String path = CacheConfig.getInstance().getCachePath();
        File parent = new File(path);
        if (!parent.exists()) {
            parent.mkdirs();
        }
        File tmpFile = new File(path, app.getPackageName() + ".apk.tmp");
        long currentLength = 0;
        // The bytes already in the temporary file decide where the transfer resumes.
        if (tmpFile.exists()) {
            currentLength = tmpFile.length();
        }

        DownloadAppAction downloadAppAction = new DownloadAppAction();
        // A 1,500,000-byte temporary file produces "bytes=1500000-", asking for the rest; with no
        // file the range starts at 0.
        downloadAppAction.setHeaders("bytes=" + currentLength + "-");
        downloadAppAction.setHttpCallback(new DownloadCallback(app));
        Call call = downloadAppAction.post(app.getDownloadUrl());
        // The Call is kept under the package name so pauseDownload can cancel it.
        downloadCalls.put(app.getPackageName(), call);
    }

    public boolean hasActiveDownloads() {
        return !downloadingApps.isEmpty();
    }

    /**
     * Resolves both paths canonically, so ".." segments and links are followed, then checks that
     * the file lies under the folder. The separator is appended first so a folder "/cache/1" does
     * not accept a file in "/cache/12/".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public boolean isDownloading(String packageName) {

        // An app counts as downloading from startDownload until a pause, failure or completion
        // removes it.
        return downloadingApps.containsKey(packageName);
    }

    /**
     * Marks the app paused, stops its transfer and gives the free slot to the first queued app.
     */
    public void pauseDownload(AppBean app) {

        // The paused status is set before the entry is removed, so the progress thread sees
        // STATUS_DOWN_PAUSE when it leaves its loop and skips the 100 percent report.
        app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
        listener.notifyAppResult(app, 0, "暂停");

        // Removing the entry is what ends the progress thread's polling loop.
        downloadingApps.remove(app.getPackageName());
        Call call = downloadCalls.remove(app.getPackageName());
        call.cancel();
        // Queued apps start in the order they were added.
        if (waitingQueue.size() > 0) {
            startDownload(waitingQueue.remove(0));
        }
    }

    public boolean isWaiting(String packageName) {

        // Linear scan by package name; a null queue counts as not waiting.
        if (waitingQueue != null) {
            for (AppBean bean : waitingQueue) {
                if (bean.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports progress for one app by reading its temporary file's length every 500 ms while the
     * app stays in downloadingApps.
     */
    private class DownloadProgressThread extends Thread {

        private AppBean app;

        public DownloadProgressThread(AppBean app) {

            this.app = app;
        }

        @Override
        public void run() {

            // Both conditions are re-read on every pass, so a pause, failure or finish ends the
            // loop within about one sleep.
            while (hasActiveDownloads() && isDownloading(app.getPackageName())) {

                CacheConfig config = CacheConfig.getInstance();
                File file = new File(config.getCachePath(),
                        app.getPackageName() + ".apk.tmp");
                long currentLength = file.length();
                // Progress is the temporary file's length as a percentage of the server-reported
                // size: 2,500,000 of 10,000,000 bytes gives 25. The double cast keeps the division
                // from truncating to 0.
                int progress = (int) (((double) currentLength / app.getSize()) * 100);
                Log.d("TaskDetailModel", "----DownProgressThread----"
                        + app.getPackageName() + " " + progress + " "
                        + currentLength + " " + app.getSize());
                listener.notifyAppState(app, progress, false);
                app.setDownSize(currentLength);
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // A paused app, or one that failed with no partial file, gets no final report. Any
            // other exit, including a finished download marked STATUS_DOWN_YES, is reported as 100
            // percent with the full size.
            if (app.getDisplayStatus() == AppBean.STATUS_DOWN_PAUSE || app.getDisplayStatus() == AppBean.STATUS_DOWN_NO) {
                return;
            }

            app.setDownSize(app.getSize());
            listener.notifyAppState(app, 100, false);
        }
    }

    /**
     * Writes one response body into the app's temporary file and clears the shared state whichever
     * way the transfer ends.
     */
    private class DownloadCallback extends HttpCallback {

        private AppBean app;
        /**
         * The streams are fields so the finally block can close whichever of them was opened.
         */
        private InputStream is;
        private FileOutputStream fos;
        /**
         * Counts only the bytes received by this response, not bytes already on disk from earlier
         * attempts.
         */
        private int len;

        public DownloadCallback(AppBean app) {

            this.app = app;
            this.len = 0;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            e.printStackTrace();
            // Dropping the entries ends the progress thread; a remaining partial file leaves the
            // app resumable as paused.
            downloadingApps.remove(app.getPackageName());
            downloadCalls.remove(app.getPackageName());
            if (DownloadFileUtil.hasPartialFile(app.getPackageName())) {
                app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
            } else {
                app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
            }
            listener.notifyAppResult(app, 0, "下载异常");
            // A failure still frees the slot for the next queued app.
            if (waitingQueue.size() > 0) {
                startDownload(waitingQueue.remove(0));
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {

            Log.d("TaskDetailModel", "------down onResponse--------"
                    + app.getPackageName() + response.toString() + " "
                    + response.code() + " " + response.message());

            int code = response.code();
            // 200 carries the whole file from its start and 206 the requested remainder; any other
            // code ends the download.
            if (code != 200 && code != 206) {
                // 服务器故障、任务被下架或其他状态，则终止下载
                response.body().close();
                downloadingApps.remove(app.getPackageName());
                downloadCalls.remove(app.getPackageName());
                if (DownloadFileUtil.hasPartialFile(app.getPackageName())) {
                    app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
                } else {
                    app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
                }
                // The HTTP status itself is passed to the controller as the result code, for
                // example 404 rather than 0 or -1.
                listener.notifyAppResult(app, code, "任务已下架或服务器异常");
                return;
            } else if (code == 206 || code == 200) {
                byte[] b = new byte[1024 * 4];
                try {
                    is = response.body().byteStream();

                    // 断点下载, 写入临时文件; 200 是从头开始的整个文件
                    CacheConfig config = CacheConfig.getInstance();
                    String path = config.getCachePath();
                    File tmpFile = new File(path,
                            app.getPackageName() + ".apk.tmp");
                    File apkFile = new File(path, app
                            .getPackageName() + ".apk");
                    File folder = new File(path);
                    // Rejects package names that would put either file outside the cache folder,
                    // such as one containing "../". The IOException takes the catch path below.
                    if (!isInsideFolder(folder, tmpFile)
                            || !isInsideFolder(folder, apkFile)) {
                        throw new IOException("invalid file name: "
                                + app.getPackageName());
                    }
                    // Opened in append mode only for 206, so a partial reply adds to the bytes
                    // already on disk while a 200 reply rewrites the file from its start.
                    fos = new FileOutputStream(tmpFile, code == 206);
                    int read;
                    while ((read = is.read(b)) != -1) {
                        this.len += read;
                        fos.write(b, 0, read);
                    }
                    fos.flush();

                    // The finished status is set while the app is still in downloadingApps. When
                    // finally removes it, the progress thread sees STATUS_DOWN_YES and sends its
                    // closing 100 percent report.
                    app.setDisplayStatus(AppBean.STATUS_DOWN_YES);
                    listener.notifyAppResult(app, 0, "下载完成");

                    // 重命名
                    tmpFile.renameTo(apkFile);

                    Log.d("TaskDetailModel", "------down onResponse----11----"
                            + app.getPackageName());
                    listener.handleAppStatus(app);
                } catch (IOException e) {
                    // A read or write error, including a failed folder check, leaves the app
                    // paused if a partial file remains.
                    if (DownloadFileUtil.hasPartialFile(app.getPackageName())) {
                        app.setDisplayStatus(AppBean.STATUS_DOWN_PAUSE);
                    } else {
                        app.setDisplayStatus(AppBean.STATUS_DOWN_NO);
                    }
                    listener.notifyAppResult(app, 0, "下载读写异常");
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                    }

                    // Removal runs on every path through the try, success or error, and this is
                    // what stops the progress thread.
                    downloadingApps.remove(app.getPackageName());
                    downloadCalls.remove(app.getPackageName());

                    // The next queued app, if any, is started from within this callback.
                    if (waitingQueue.size() > 0) {
                        startDownload(waitingQueue.remove(0));
                    }
                }
            }
        }
    }
}
