/*
 * Keeps a persisted list of failed web requests, each holding action, params, HTTP method and URL.
 * The list is stored in one file under /sdcard/duobao, one JSON object per line. The single
 * instance loads the file when created, and every add or remove rewrites the whole file from
 * memory. Two records count as equal when action and params match, so a repeat with a different
 * URL or method is not stored again.
 */
package com.privirel.lucky.controller;

import com.alibaba.fastjson.JSON;
import com.privirel.lucky.m_bean.WebFailBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebFailCache {

    private File file;

    private List<WebFailBean> failures;

    private static WebFailCache instance;

    private WebFailCache() {
        file = new File("/sdcard/duobao/web_fail");
        failures = new ArrayList<>();
        load();
    }

    /**
     * Created lazily with double-checked locking, and the constructor's load means the first call
     * reads the file.
     */
    public static WebFailCache getInstance() {
        if (instance == null) {
            synchronized (WebFailCache.class) {
                if (instance == null) {
                    instance = new WebFailCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the new record even when an equal one already exists and nothing was stored.
     */
    public WebFailBean recordFailure(String action, String params, String method, String url) {
        WebFailBean fail = new WebFailBean();
        fail.setAction(action);
        fail.setParams(params);
        fail.setMethod(method);
        fail.setUrl(url);
        addFailure(fail);
        return fail;
    }

    public void addFailure(WebFailBean fail) {
        if (!contains(fail)) {
            failures.add(fail);
            save();
        }
    }

    /**
     * Returns the live list, so changes made through it are not written until the next add, remove
     * or save.
     */
    public List<WebFailBean> getFailures() {
        return failures;
    }

    /**
     * Compares only action and params, ignoring URL and method.
     */
    public boolean contains(WebFailBean f) {
        if (failures != null) {
            for (WebFailBean fail : failures) {
                if (fail.getAction().equals(f.getAction()) && fail.getParams().equals(f.getParams())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends to the current list rather than replacing it, so calling load again duplicates
     * records. A line that fails to parse throws out of the loop, which keeps the records read
     * before it and drops the rest.
     */
    public void load() {
        if (file == null) {
            file = new File("/sdcard/duobao/web_fail");
        }
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = "";
            while ((line = reader.readLine()) != null) {
                WebFailBean fail = JSON.parseObject(line, WebFailBean.class);
                failures.add(fail);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses List.remove, so the match depends on WebFailBean.equals rather than on the action and
     * params rule in contains.
     */
    public void remove(WebFailBean bean) {
        failures.remove(bean);
        save();
    }

    /**
     * Rewrites the whole file from memory. String.valueOf turns a null field into the text null,
     * so after a reload that field reads back as the string "null".
     */
    public void save() {
        if (file != null) {
            FileOutputStream fos = null;
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                fos = new FileOutputStream(file);
                String content = "";
                if (failures != null) {
                    // values are written as escaped JSON strings so that quotes or line breaks keep one valid record per line
                    for (WebFailBean fail : failures) {
                        content += "{\"action\":" + JSON.toJSONString(String.valueOf(fail.getAction()))
                                + ",\"params\":" + JSON.toJSONString(String.valueOf(fail.getParams()))
                                + ",\"url\":" + JSON.toJSONString(String.valueOf(fail.getUrl()))
                                + ",\"method\":" + JSON.toJSONString(String.valueOf(fail.getMethod())) + "}\n";
                    }
                }
                fos.write(content.getBytes());
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

}
