/*
 * Single-field holder for a message's gold text, set and read as a string.
 */
package com.privirel.lucky.m_bean;

/**
 * 积分墙到账消息，gold为要提示的文字
 */
public class ChannelMessage {

    private String gold;

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }
}
