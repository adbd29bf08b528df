/*
 * Carries one sign-in step of a task detail: a message to show and a status code, with the values
 * the class comment lists.
 */
package com.privirel.lucky.m_json;

/**
 * 任务详情中的签到步骤：status -1未签到，0待签到，1已签到，2今日签到
 */
public class TaskSignJson {

    private String msg;
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
