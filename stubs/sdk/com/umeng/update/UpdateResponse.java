package com.umeng.update;

/**
 * Stand-in for the Umeng update answer (no update server here, so there is never a new version).
 */
public class UpdateResponse {
    public boolean hasUpdate;
}
