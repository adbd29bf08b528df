/*
 * Holds two ints from a sign-in payload, gold and times, each set and read through a plain setter
 * and getter.
 */
package com.privirel.lucky.m_json;

public class SignJson {


    /**
     * gold:余额，
     * times:签到时间，
     */

    private int gold;
    private int times;

    public int getGold() {
        return gold;
    }

    public int getTimes() {
        return times;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setTimes(int times) {
        this.times = times;
    }
}
