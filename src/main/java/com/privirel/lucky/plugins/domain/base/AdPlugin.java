/*
 * Holds the settings a points-wall plugin reads from its config, either from a JSON object or from
 * an XML pull parser, and exposes the ones callers query. Both parsers set only the fields whose
 * key or tag is present, so defaults and values from an earlier parse survive. The keyword and
 * debug values they fill belong to the Plugin base. A wall title colour may be an @color/ resource
 * name or a decimal integer. Callbacks must be ScoreCallback instances, and only the first one set
 * is kept.
 */
package com.privirel.lucky.plugins.domain.base;

import android.content.Context;

import com.google.gson.JsonObject;
import com.privirel.lucky.plugins.callback.BaseCallback;
import com.privirel.lucky.plugins.callback.ScoreCallback;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 积分插件的抽象类
 */
public abstract class AdPlugin extends Plugin {

    /**
     * Passed to the SDK at init by subclasses such as ZhongYiPlugin, so it must be parsed before
     * init runs.
     */
    protected String appID;

    public static final int ERROR = -1;

    private static final String TAG = "ChannelPlugin";

    protected String secretKey;

    protected String userID;

    protected boolean notificationTip;

    protected boolean toastTip;

    protected boolean pointsLayoutVisibility;

    protected String platformName;

    protected boolean initNeedUserID; //初始化是否需要传入userId

    protected String wallTitle;

    /**
     * Keeps DEFAULT_COLOR unless the config gives wallTitleBGColor, which parseColor resolves.
     */
    protected int wallTitleBGColor = DEFAULT_COLOR;

    protected static final int DEFAULT_COLOR = 0; // transparent: white (-1) is a colour a config may set

    protected AdPlugin(Context context) {
        super(context);
    }

    private void parseColor(String value) {
        if (value.startsWith("@color/")) {
            String colorName = value.substring("@color/".length());
            // getIdentifier returns 0 for an unknown name, and getColor(0) then throws
            // Resources.NotFoundException.
            int resId = mContext.getResources().getIdentifier(colorName,
                    "color",
                    mContext.getPackageName());
            wallTitleBGColor = mContext.getResources().getColor(resId);
        } else {
            wallTitleBGColor = Integer.parseInt(value);
        }
    }

    public String getAppID() {
        return appID;
    }

    public String getPlatformName() {
        return platformName;
    }

    public boolean isInitNeedUserID() {
        return initNeedUserID;
    }

    /**
     * Copies each recognised key from one config entry into its field and leaves the fields of
     * absent keys untouched. Calling it on two entries in turn therefore merges them, with the
     * later entry winning on shared keys.
     */
    public void parseJsonOptions(JsonObject appEntry) {
        if (appEntry.has("appID")) {
            appID = appEntry.get("appID").getAsString();
        }
        if (appEntry.has("platformName")) {
            platformName = appEntry.get("platformName").getAsString();
        }
        if (appEntry.has("keyword")) {
            keyword = appEntry.get("keyword").getAsString();
        }
        if (appEntry.has("secretKey")) {
            secretKey = appEntry.get("secretKey").getAsString();
        }
        if (appEntry.has("debug")) {
            debug = appEntry.get("debug").getAsBoolean();
        }
        if (appEntry.has("notificationTip")) {
            notificationTip = appEntry.get("notificationTip").getAsBoolean();
        }
        if (appEntry.has("toastTip")) {
            toastTip = appEntry.get("toastTip").getAsBoolean();
        }
        if (appEntry.has("wallTitle")) {
            wallTitle = appEntry.get("wallTitle").getAsString();
        }
        if (appEntry.has("wallTitleBGColor")) {
            parseColor(appEntry.get("wallTitleBGColor").getAsString());
        }
        if (appEntry.has("pointsLayoutVisibility")) {
            pointsLayoutVisibility = appEntry.get("pointsLayoutVisibility").getAsBoolean();
        }
        if (appEntry.has("initNeedUserID")) {
            initNeedUserID = appEntry.get("initNeedUserID").getAsBoolean();
        }
    }

    /**
     * Expects the parser to sit on the START_TAG of one option element, because nextText requires
     * that. It reads the element's text into the matching field; an unknown tag name is ignored
     * and the parser is not moved. Boolean options use Boolean.parseBoolean, so any text other
     * than a case-insensitive "true" gives false.
     */
    public void parseXmlOptions(XmlPullParser parser) throws IOException, XmlPullParserException {
        if ("appID".equals(parser.getName())) {
            appID = parser.nextText();
        } else if ("platformName".equals(parser.getName())) {
            platformName = parser.nextText();
        } else if ("keyword".equals(parser.getName())) {
            keyword = parser.nextText();
        } else if ("secretKey".equals(parser.getName())) {
            secretKey = parser.nextText();
        } else if ("debug".equals(parser.getName())) {
            debug = Boolean.parseBoolean(parser.nextText());
        } else if ("notificationTip".equals(parser.getName())) {
            notificationTip = Boolean.parseBoolean(parser.nextText());
        } else if ("toastTip".equals(parser.getName())) {
            toastTip = Boolean.parseBoolean(parser.nextText());
        } else if ("wallTitle".equals(parser.getName())) {
            wallTitle = parser.nextText();
        } else if ("wallTitleBGColor".equals(parser.getName())) {
            parseColor(parser.nextText());
        } else if ("pointsLayoutVisibility".equals(parser.getName())) {
            pointsLayoutVisibility = Boolean.parseBoolean(parser.nextText());
        } else if ("initNeedUserID".equals(parser.getName())) {
            initNeedUserID = Boolean.parseBoolean(parser.nextText());
        }
    }

    @Override
    public void setCallback(BaseCallback callback) {
        // The type check runs before the null check, so a wrong callback type throws even when a
        // callback is already set.
        if (!(callback instanceof ScoreCallback)) {
            throw new RuntimeException(
                    "callback that on AdPlugin must be a subclass AdPluginCallback");
        }
        // Keeps the first accepted callback; later ScoreCallbacks are silently dropped.
        if (mPluginCallback == null) {
            super.setCallback(callback);
        }
    }

    /**
     * Must be called before init for plugins that pass userID to their SDK at init. Otherwise the
     * SDK receives null.
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public String toString() {
        return "AdPlugin{" +
                "appID='" + appID + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", platformName='" + platformName + '\'' +
                ", initNeedUserID=" + initNeedUserID +
                ", notificationTip=" + notificationTip +
                ", toastTip=" + toastTip +
                ", wallTitle='" + wallTitle + '\'' +
                ", wallTitleBGColor=" + wallTitleBGColor +
                ", pointsLayoutVisibility=" + pointsLayoutVisibility +
                ", userID='" + userID + '\'' +
                '}';
    }
}
