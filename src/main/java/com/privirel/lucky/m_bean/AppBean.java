/*
 * Serializable data holder for one app entry: identity, download link and progress, reward gold,
 * text shown to the user and two status codes. Every field is read and written through a plain
 * getter and setter with no checks or derived values. status and displayStatus are separate
 * fields, so changing one never touches the other. toString joins a subset of the fields into one
 * readable line.
 */
package com.privirel.lucky.m_bean;

import java.io.Serializable;

/**
 * All field types are String, int or long, so default Java serialization can write every field of
 * this class.
 */
public class AppBean implements Serializable {
    /**
     * 任务状态
     */
    public static final int STATUS_DOWN_NO = 0;
    /**
     * The ten status codes are the distinct ints 0 to 9; nothing here checks that status or
     * displayStatus holds one of them.
     */
    public static final int STATUS_DOWN_ING = 1;
    public static final int STATUS_DOWN_PAUSE = 2;
    public static final int STATUS_DOWN_YES = 3;
    public static final int STATUS_INSTALLED = 4;
    public static final int STATUS_TASK_OVER = 5;
    public static final int STATUS_DISABLE = 6;
    public static final int STATUS_WAITING = 7;
    public static final int STATUS_SIGN_YES = 8;
    public static final int STATUS_SIGN_NO = 9;


    private String appDetail;
    private int appId;
    private String iconPath;
    private String name;
    private String downloadUrl;
    /**
     * size is a numeric long, while appSize is an independent String; no setter keeps the two
     * consistent.
     */
    private long size;
    /**
     * Both status fields start at STATUS_DOWN_NO (0), the same value an int field would get by
     * default; the setters accept any int, including codes outside 0 to 9.
     */
    private int status = STATUS_DOWN_NO;
    private int displayStatus = STATUS_DOWN_NO;
    private String desc;
    private String packageName;
    private int gold;
    private String appSize;
    /**
     * downSize starts at 0 and changes only through setDownSize; nothing here bounds it by size.
     */
    private long downSize = 0;
    private String taskType;
    private String adType;
    private String taskId;
    private String dueDate;
    private String appThumbnailUrls;
    private String installCount;
    private int dateDiff;

    public String getAdType() {
        return adType;
    }

    public String getAppDetail() {
        return appDetail;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppThumbnailUrls() {
        return appThumbnailUrls;
    }

    public int getDateDiff() {
        return dateDiff;
    }

    public String getDesc() {
        return desc;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public long getDownSize() {
        return downSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getGold() {
        return gold;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getInstallCount() {
        return installCount;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAppDetail(String appDetail) {
        this.appDetail = appDetail;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public void setAppThumbnailUrls(String appThumbnailUrls) {
        this.appThumbnailUrls = appThumbnailUrls;
    }

    public void setDateDiff(int dateDiff) {
        this.dateDiff = dateDiff;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setInstallCount(String installCount) {
        this.installCount = installCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    @Override
    public String toString() {
        // Each local variable shadows the field of the same name, so every right side reads the
        // field through this.
        String packageName = "packageName:" + this.packageName + ", ";
        String appId = "appId:" + this.appId + ", ";
        String gold = "gold:" + this.gold + ", ";
        String iconPath = "iconPath:" + this.iconPath + " ";
        String name = "name:" + this.name + ", ";
        String downloadUrl = "downloadUrl:" + this.downloadUrl + ", ";
        String size = "size:" + this.size + ", ";
        String status = "status:" + this.status + ", ";
        String displayStatus = "displayStatus:" + this.displayStatus + ", ";
        String desc = "desc:" + this.desc + ", ";
        String downSize = "downSize:" + this.downSize + "}";


        // Only eleven fields are printed; appDetail, appSize, taskType, adType, taskId, dueDate,
        // appThumbnailUrls, installCount and dateDiff are left out. Example: packageName x and
        // appId 3 give text starting "应用：｛packageName:x, appId:3, ", and the result ends with "}"
        // after downSize.
        return "应用：｛" + packageName + appId +
                gold + iconPath + name + downloadUrl + size + status + displayStatus + desc + downSize;
    }
}
