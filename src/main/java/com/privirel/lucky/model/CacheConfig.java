/*
 * Keeps one shared current user id and the cache folder built from it. Until an id is set, the id
 * is -1 and the folder has no user segment.
 */
package com.privirel.lucky.model;

public class CacheConfig {
    private int userId;
    private String cachePath;

    private static CacheConfig instance;

    private CacheConfig() {
        super();
        this.userId = -1;
        this.cachePath = "/sdcard/duobao/app/cache/";
    }

    public static CacheConfig getInstance() {
        synchronized (CacheConfig.class) {
            if (instance == null) {
                instance = new CacheConfig();
            }
        }
        return instance;
    }

    public void setUserId(int userId) {

        this.userId = userId;
        // The folder is rebuilt from the id, so setUserId(42) gives
        // "/sdcard/duobao/app/cache/42/".
        this.cachePath = "/sdcard/duobao/app/cache/" + userId + "/";
    }

    public int getUserId() {
        return userId;
    }

    public String getCachePath() {
        return cachePath;
    }
}
