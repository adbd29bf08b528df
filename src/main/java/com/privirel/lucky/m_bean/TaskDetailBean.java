/*
 * Holds one task's detail: a type code, the required time and the time completed today, the
 * related AppBean and a list of TaskSignJson entries. TYPE_TODAY and TYPE_SIGN name the type
 * values and DAY names the day numbers; the setters accept any int.
 */
package com.privirel.lucky.m_bean;

import com.privirel.lucky.m_json.TaskSignJson;

import java.util.List;

public class TaskDetailBean {

    public static final int TYPE_TODAY = 1;
    public static final int TYPE_SIGN = 2;

    /**
     * Each DAY_n constant equals n, from 1 to 7.
     */
    public static final class DAY {
        public static final int DAY_1 = 1;
        public static final int DAY_2 = 2;
        public static final int DAY_3 = 3;
        public static final int DAY_4 = 4;
        public static final int DAY_5 = 5;
        public static final int DAY_6 = 6;
        public static final int DAY_7 = 7;
    }
    /**
     * need_time：需要完成的时间
     * today:今天已经完成的时间
     * type:1 今日任务
     */
    private int type;
    private int needTime;
    private int today;
    private AppBean appInfo;
    private List<TaskSignJson> list;

    /**
     * Returns the stored AppBean itself, so edits made through it change this detail's app.
     */
    public AppBean getAppInfo() {
        return appInfo;
    }

    public List<TaskSignJson> getList() {
        return list;
    }

    public int getNeedTime() {
        return needTime;
    }

    public int getToday() {
        return today;
    }

    public int getType() {
        return type;
    }

    public void setAppInfo(AppBean appInfo) {
        this.appInfo = appInfo;
    }

    public void setList(List<TaskSignJson> list) {
        this.list = list;
    }

    public void setNeedTime(int needTime) {
        this.needTime = needTime;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public void setType(int type) {
        this.type = type;
    }
}
