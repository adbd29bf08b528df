/*
 * Holds one invite list entry, a mobile number and a created_at time, both kept as raw strings
 * with no parsing or format check.
 */
package com.privirel.lucky.m_json;

public class InviteListJson {

    /**
     * mobile:手机号
     * created_at:TIME
     */

    private String mobile;
    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
