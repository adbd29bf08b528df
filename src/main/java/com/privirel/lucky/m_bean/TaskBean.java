/*
 * Holds a user's task summary: login status, gold balance, sign-in streak and daily flags, invite
 * data, an unfinished count and a list of AppBean entries. Each field is set and read through a
 * plain setter and getter with no checks. status starts at STATUS_LOGIN_NO rather than the int
 * default 0. toString prints the scalar fields and then appends each app's own toString.
 */
package com.privirel.lucky.m_bean;

import java.util.List;

public class TaskBean {
    /**
     * 登陆状况：status
     */
    public static final int STATUS_LOGIN_YES = 1;
    public static final int STATUS_LOGIN_NO = 2;

    /**
     * status:用户登陆状况（1已登陆，2未登陆）
     * gold:余额
     * times:连续签到天数
     * sign:今日是否已经签到
     * share:今日是否已经分享
     * uid:用户id
     * date：签到时间
     */
    private int status = STATUS_LOGIN_NO;
    /**
     * gold is a long here, as in TaskDataJson, while AppBean keeps its gold as an int.
     */
    private long gold;
    private List<AppBean> apps;
    private int times;
    private boolean sign;
    private boolean share;
    private int uid;
    private String date;
    private boolean invited;
    private int inviteGold;
    private int unfinishedNum;

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this bean.
     */
    public List<AppBean> getApps() {
        return apps;
    }

    public String getDate() {
        return date;
    }

    public long getGold() {
        return gold;
    }

    public int getInviteGold() {
        return inviteGold;
    }

    public boolean getInvited() {
        return invited;
    }

    public boolean getShare() {
        return share;
    }

    public boolean getSign() {
        return sign;
    }

    public int getStatus() {
        return status;
    }

    public int getTimes() {
        return times;
    }

    public int getUid() {
        return uid;
    }

    public int getUnfinishedNum() {
        return unfinishedNum;
    }

    public void setApps(List<AppBean> apps) {
        this.apps = apps;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setInviteGold(int inviteGold) {
        this.inviteGold = inviteGold;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnfinishedNum(int unfinishedNum) {
        this.unfinishedNum = unfinishedNum;
    }

    @Override
    public String toString() {
        // Example: status 1 and gold 50 start the text with "status：1, gold：50, "; the header
        // closes with a fullwidth brace, and app entries follow with no separator between them.
        StringBuilder s = new StringBuilder();
        s.append("status：" + status + ", ");
        s.append("gold：" + gold + ", ");
        s.append("times：" + times + ", ");
        s.append("sign：" + sign + ", ");
        s.append("share：" + share + ", ");
        s.append("uid: " + uid + ", ");
        s.append("date: " + date + ", ");
        s.append("invited: " + invited + " ");
        s.append("invite_gold: " + inviteGold + " ");
        s.append("unfinishedNum: " + unfinishedNum + "｝");
        // The null check lets toString run before setApps is called; an empty list appends
        // nothing.
        if (apps != null) {
            for (AppBean taskAppJson : apps) {
                s.append(taskAppJson.toString());
            }
        }
        return s.toString();
    }
}
