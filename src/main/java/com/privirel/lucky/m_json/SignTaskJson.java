/*
 * Wraps a list of AppJson entries; the getter returns the same list instance, or null before
 * setList is called.
 */
package com.privirel.lucky.m_json;

import java.util.List;

public class SignTaskJson {

    private List<AppJson> list;

    public List<AppJson> getList() {
        return list;
    }

    public void setList(List<AppJson> list) {
        this.list = list;
    }
}
