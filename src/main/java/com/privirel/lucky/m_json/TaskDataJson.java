/*
 * Holds a task summary payload in snake_case fields: login status, gold balance, sign-in streak
 * and daily flags, invite data, an unfinished count and a list of AppJson entries. It mirrors
 * TaskBean field for field, so each value has a matching TaskBean setter, but list holds AppJson
 * where TaskBean's apps holds AppBean. invite_gold and unfinished_num stand in for the camelCase
 * names. toString prints the scalar values and then a short summary of each app.
 */
package com.privirel.lucky.m_json;

import java.util.List;

public class TaskDataJson {

    /**
     * status:用户登陆状况（1已登陆，2未登陆）
     * gold:余额
     * times:连续签到天数
     * list：应用数据
     * sign:今日是否已经签到
     * share:今日是否已经分享
     * uid:用户id
     * date：签到时间
     */

    private int status;
    private long gold;
    private List<AppJson> list;
    private int times;
    private boolean sign;
    private boolean share;
    private int uid;
    private String date;
    private boolean invited;
    private int invite_gold;
    private int unfinished_num;

    public String getDate() {
        return date;
    }

    public long getGold() {
        return gold;
    }

    public int getInvite_gold() {
        return invite_gold;
    }

    public boolean getInvited() {
        return invited;
    }

    /**
     * Returns the stored list itself, not a copy, and returns null if setList was never called.
     */
    public List<AppJson> getList() {
        return list;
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

    public int getUnfinished_num() {
        return unfinished_num;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGold(long gold) {
        this.gold = gold;
    }

    public void setInvite_gold(int invite_gold) {
        this.invite_gold = invite_gold;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public void setList(List<AppJson> list) {
        this.list = list;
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

    public void setUnfinished_num(int unfinished_num) {
        this.unfinished_num = unfinished_num;
    }

    @Override
    public String toString() {
        // The balance comes first in its own brace pair, then the sign-in group; share and sign
        // are not printed. Example: gold 120, status 1 and times 3 give text starting
        // "余额：｛120｝签到：｛status：1 times：3 ".
        StringBuilder s = new StringBuilder();
        s.append("余额：｛" + gold + "｝");
        s.append("签到：｛");
        s.append("status：" + status + " ");
        s.append("times：" + times + " ");
        s.append("uid: " + uid + " ");
        s.append("date: " + date + " ");
        s.append("invited: " + invited + " ");
        s.append("unfinished_num: " + unfinished_num + " ");
        s.append("invite_gold: " + invite_gold + "} ");
        // Each app adds only its package name, id, gold, icon path and name; size, desc, status
        // and download_url are skipped, and a null or empty list adds nothing.
        if (list != null) {
            for (AppJson taskAppJson : list) {
                s.append("应用：｛");
                s.append(taskAppJson.getPackage_name() + " ");
                s.append(taskAppJson.getApp_id() + " ");
                s.append(taskAppJson.getGold() + " ");
                s.append(taskAppJson.getIcon_path() + " ");
                s.append(taskAppJson.getName() + "｝");
            }
        }
        return s.toString();
    }
}
