/*
 * Plain holder for one back-navigation rule that pairs a string key with an int value; it does no
 * checking of either.
 */
package com.privirel.lucky.m_json;

/**
 * 返回规则：key为网址路径前两段，value为返回的Tab或负数的历史步数
 */
public class BackUrlJson {

    private String key;
    private int value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
