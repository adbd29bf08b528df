package com.bb.dd.listener;

/**
 * Stand-in for the BeiDuo offer wall's activation listener.
 */
public interface IActiveListener {
    void activeSuccess(int status, int points, String msg);

    void activeFailed(int status, int points, String msg);
}
