/*
 * Serializable data holder for one credit-wall channel, with plain getters and setters; every
 * field, including gold, is a string, so nothing is parsed here.
 */
package com.privirel.lucky.m_bean;

import java.io.Serializable;

/**
 * 积分墙渠道：type即插件的keyword
 */
public class ChannelInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as later field
     * changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private String name;
    private String img;
    private String gold;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getGold() {
        return gold;
    }

    public void setGold(String gold) {
        this.gold = gold;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
