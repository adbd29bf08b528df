package com.umeng.update;

/**
 * Stand-in for the Umeng update answer: whether a newer version is there, and its versionCode.
 */
public class UpdateResponse {
    public boolean hasUpdate;
    public int versionCode;
}
