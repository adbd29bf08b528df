/*
 * Serializable holder pairing a show flag with a list of ChannelInfo entries; TAG_SHOW (1) and
 * TAG_SHOW_NO (0) name the flag values, though setShow accepts any int.
 */
package com.privirel.lucky.m_bean;

import java.io.Serializable;
import java.util.List;

public class ChannelBean implements Serializable {
    public static final int TAG_SHOW = 1;
    public static final int TAG_SHOW_NO = 0;

    private int show;
    private List<ChannelInfo> info;

    public List<ChannelInfo> getInfo() {
        return info;
    }

    public int getShow() {
        return show;
    }

    public void setInfo(List<ChannelInfo> info) {
        this.info = info;
    }

    public void setShow(int show) {
        this.show = show;
    }
}
