/*
 * Holds a task detail payload: the related AppJson, a type code, the time completed today, the
 * required time, a user id and a list of TaskSignJson entries. Its fields line up with
 * TaskDetailBean except uid, which the bean has no field for.
 */
package com.privirel.lucky.m_json;

import java.util.List;

public class TaskDetailJson {

    /**
     * uid:用户id
     * need_time：需要完成的时间
     * today:今天已经完成的时间
     */
    private AppJson app_info;
    /**
     * No type constants are defined here; TaskDetailBean names type 1 as TYPE_TODAY and type 2 as
     * TYPE_SIGN.
     */
    private int type;
    private int today;
    private int need_time;
    /**
     * uid has no counterpart in TaskDetailBean, so it is left behind if the other fields are
     * copied into one.
     */
    private int uid;
    private List<TaskSignJson> list;

    public AppJson getApp_info() {
        return app_info;
    }

    public List<TaskSignJson> getList() {
        return list;
    }

    public int getNeed_time() {
        return need_time;
    }

    public int getToday() {
        return today;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public void setApp_info(AppJson app_info) {
        this.app_info = app_info;
    }

    public void setList(List<TaskSignJson> list) {
        this.list = list;
    }

    public void setNeed_time(int need_time) {
        this.need_time = need_time;
    }

    public void setToday(int today) {
        this.today = today;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
