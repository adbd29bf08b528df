package com.dralavik.tangguo;

/**
 * Stand-in for the TangGuo SDK's uploaded image entry (name kept as the app calls it).
 */
public class k {
    public String path;
}
