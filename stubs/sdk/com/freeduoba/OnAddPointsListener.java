package com.freeduoba;

/**
 * Stand-in for the DevInit SDK's points listener.
 */
public interface OnAddPointsListener {
    void addPointsSucceeded(String id, String name, int points);

    void addPointsFailed(String msg);
}
