/*
 * Lazily created singleton that owns one HttpUploader and forwards file uploads to it, always
 * naming the file's form field "file".
 */
package com.privirel.lucky.controller;

import com.privirel.http.FormField;
import com.privirel.http.HttpUploader;
import com.privirel.http.progress.ProgressListener;
import com.privirel.lucky.actions.HttpCallback;

import java.io.File;

/**
 * 数据访问入口：文件上传交给HttpUploader
 */
public class AppDataManager {

    /** 上传文件在表单中的字段名 */
    public static final String FILE_FIELD = "file";

    private static AppDataManager instance;

    private HttpUploader uploader;

    private AppDataManager() {
        uploader = new HttpUploader();
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    public void uploadFile(String url, File file, ProgressListener listener, HttpCallback callback, FormField... fields) {
        // The extra form fields pass through unchanged along with the progress listener and
        // callback.
        uploader.upload(url, listener, FILE_FIELD, file, callback, fields);
    }
}
