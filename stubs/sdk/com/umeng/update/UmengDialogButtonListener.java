package com.umeng.update;

/**
 * Stand-in for the Umeng update dialog's button listener.
 */
public interface UmengDialogButtonListener {
    void onClick(int status);
}
