package com.dralavik.tangguo.a;

import com.dralavik.tangguo.k;

import java.util.List;

/**
 * Stand-in for the TangGuo SDK's listener (name kept as the app calls it).
 */
public interface g {
    void onSign(int code, String msg, int points);

    void onAddPoint(int code, String msg, int points);

    void onUploadImgs(List<k> images);
}
