/*
 * Holds the share content the server returns: a link, title and description to publish, and an id
 * that identifies the share. ShareHelper fills it by JSON parsing and shares url, title and desc.
 */
package com.privirel.lucky.m_json;

/**
 * 分享内容（task/get_packet），id用于上报分享（task/set_packet）
 */
public class ShareUrlJson {

    private int id;
    private String url;
    private String title;
    private String desc;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
