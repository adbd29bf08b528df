/*
 * Plain holder for one app record, with snake_case fields such as app_id and package_name matching
 * the keys listed in its comment. It carries the same core fields as AppBean, but size is an int
 * and there are no download-progress or display-status fields.
 */
package com.privirel.lucky.m_json;

public class AppJson {

    /**
     * app_id:应用id
     * gold:奖励金额
     * icon_path:icon路径
     * name:应用名称
     * size:大小
     * package_name:“包名 ”
     * desc:描述
     * status:应用安装状态（0无，1可下载，2下载完成，3任务完成）
     */

    public static final int STATUS_TASK_NO = 0;
    public static final int STATUS_TASK_DOWN = 1;
    public static final int STATUS_TASK_INSTALL = 2;
    public static final int STATUS_TASK_OVER = 3;
    public static final int STATUS_TASK_DOWNING = 4;

    public static final int STATUS_TASK_SIGN_NO = 10;
    public static final int STATUS_TASK_SIGN_YES = 11;


    private int app_id;
    private int gold;
    private String icon_path;
    private String name;
    /**
     * size is an int, so it cannot hold values above Integer.MAX_VALUE, unlike AppBean's long
     * size.
     */
    private int size;
    private String package_name;
    private String desc;
    private int status;
    /**
     * download_url is not listed in the comment above but has a getter and setter like the other
     * fields.
     */
    private String download_url;

    public int getApp_id() {
        return app_id;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getGold() {
        return gold;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public String getName() {
        return name;
    }

    public String getPackage_name() {
        return package_name;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
