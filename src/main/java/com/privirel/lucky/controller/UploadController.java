/*
 * Uploads files to either the avatar or the shared-photo endpoint, chosen by the uploadType given
 * at construction: 0 means avatar, anything else means photo. Each upload adds its file to
 * pendingFiles, and the file leaves the list when progress reports done or the request fails.
 * Progress, failure and success are all posted to the main looper before reaching the
 * UploadListener, which receives the live pending list.
 */
package com.privirel.lucky.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privirel.http.ApiUrls;
import com.privirel.http.FormField;
import com.privirel.lucky.actions.HttpCallback;
import com.privirel.http.progress.ProgressListener;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadController {

    /**
     * onProgress gets failed set to true, with zero progress and total, when a request fails.
     * onSuccess receives the raw response body.
     */
    public interface UploadListener {
        void onProgress(int uploadType, List<File> files, File file, long progress, long total, boolean failed);

        void onSuccess(int uploadType, String json);
    }

    private AppDataManager manager;

    private UploadListener listener;

    private int uploadType = 0;

    private Handler handler;

    private List<File> pendingFiles = null;

    public UploadController(int uploadType) {
        manager = AppDataManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
        // Copy-on-write lets the listener iterate the list on the main thread while network
        // callbacks remove files, without a ConcurrentModificationException.
        pendingFiles = new CopyOnWriteArrayList<>();
        this.uploadType = uploadType;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Extra form fields are passed with the file to AppDataManager.uploadFile. On success the file
     * is not removed here; removal relies on the progress callback reporting done.
     */
    public void upload(final File file, FormField... fields) {
        pendingFiles.add(file);
        String url;
        if (uploadType == 0) {
            url = ApiUrls.AvatarUrls.avatarUrl;
        } else {
            url = ApiUrls.ShareUrls.photoUrl;
        }
        manager.uploadFile(url, file, new ProgressCallback(uploadType, file), new HttpCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("UploadController", "请求失败：" + request);
                // Removed before posting, so the listener's list no longer includes the failed
                // file.
                pendingFiles.remove(file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(uploadType, pendingFiles, file, 0, 0, true);
                    }
                });
            }

            @Override
            public void onResponse(Response response) {
                try {
                    final String respJson = response.body().string();
                    Log.d("UploadController", "请求成功：" + respJson + " " + response.request().urlString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(uploadType, respJson);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body that cannot be read is handled as a failed upload.
                    onFailure(response.request(), e);
                }
            }
        }, fields);
    }

    /**
     * Bound to one file, so the done flag removes exactly that file from pendingFiles.
     */
    private class ProgressCallback implements ProgressListener {

        private int uploadType = 0;

        private File file;

        public ProgressCallback(int uploadType, File file) {
            this.uploadType = uploadType;
            this.file = file;
        }

        @Override
        public void onProgress(final long current, final long total, final boolean done) {
            Log.d("-----", "------------"+current+" "+total+" "+done);
            // Removal happens on the callback thread before the post, so the final progress event
            // already shows the list without this file.
            if (done) {
                pendingFiles.remove(file);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(uploadType, pendingFiles, file, current, total, false);
                }
            });
        }
    }

}
