/*
 * Plain holder for a request that is to be sent again; all four fields are strings and nothing
 * checks their values or format.
 */
package com.privirel.lucky.m_bean;

/**
 * 失败后待重发的请求：action为HttpAction类名，method为get或post
 */
public class WebFailBean {

    private String action;
    /**
     * Parameters are kept as one string, and this class does not define how they are encoded.
     */
    private String params;
    private String method;
    private String url;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
