/*
 * Base for third-party points platforms: a small lifecycle state machine plus identity by keyword.
 * status starts at DESTROYED. init moves it from DESTROYED to INITIALIZED, load from INITIALIZED
 * to LOADED, and destroy from LOADED back to DESTROYED. A call out of that order only logs and
 * leaves status as it is. Subclasses call these methods first and then do their own SDK work,
 * whatever the status turned out to be.
 */
package com.privirel.lucky.plugins.domain.base;

import android.content.Context;
import android.util.Log;

import com.privirel.lucky.plugins.callback.BaseCallback;

/**
 * 第三方积分平台插件的基类
 */
public abstract class Plugin {

    protected boolean debug;

    protected String keyword;

    protected int status = DESTROYED;

    /**
     * Set once through setCallback; later calls never replace it.
     */
    protected BaseCallback mPluginCallback;

    public static final int INITIALIZED = 1;

    public static final int LOADED = 2;

    public static final int DESTROYED = 3;

    private static final String TAG = "Plugin";

    protected Context mContext;

    protected Plugin(Context context) {
        mContext = context;
    }

    /**
     * Only a LOADED plugin returns to DESTROYED. Calling destroy right after init leaves the
     * status at INITIALIZED, so init cannot run its transition again.
     */
    public void destroy() {
        Log.d(TAG, "Plugin => destroy: " + this.getClass().getSimpleName());
        if (status == LOADED) {
            status = DESTROYED;
        }
    }

    /**
     * Two plugins are equal when they are of the same class and have the same keyword, with null
     * matching null. hashCode uses the same keyword, so the keyword should be set before a plugin
     * goes into a hash-based collection.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Plugin plugin = (Plugin) o;

        return keyword != null ? keyword.equals(plugin.keyword) : plugin.keyword == null;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return keyword != null ? keyword.hashCode() : 0;
    }

    public void init() {
        Log.d(TAG, "Plugin => init: " + this.getClass().getSimpleName());
        if (status == DESTROYED) {
            status = INITIALIZED;
        }
    }

    /**
     * Calling load before init leaves the status at DESTROYED.
     */
    public void load() {
        Log.d(TAG, "Plugin => load: " + this.getClass().getSimpleName());
        if (status == INITIALIZED) {
            status = LOADED;
        }
    }

    public void setCallback(BaseCallback callback) {
        Log.d(TAG, "Plugin => setCallback: ");
        if (mPluginCallback == null) {
            mPluginCallback = callback;
        }
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String toString() {
        return "Plugin{" +
                "status=" + status +
                ", debug=" + debug +
                ", keyword='" + keyword + '\'' +
                '}';
    }
}
