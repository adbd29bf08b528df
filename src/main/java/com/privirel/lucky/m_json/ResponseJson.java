/*
 * Plain holder for the outer API response; data stays as text, so callers parse it a second time
 * into their own type.
 */
package com.privirel.lucky.m_json;

/**
 * 接口返回的外层：code为0表示成功，data为内层JSON的文本
 */
public class ResponseJson {

    private int code;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
