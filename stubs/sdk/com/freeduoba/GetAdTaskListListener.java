package com.freeduoba;

import java.util.List;

/**
 * Stand-in for the DevInit SDK's deep task list listener.
 */
public interface GetAdTaskListListener {
    void getAdListSucceeded(List list);

    void getAdListFailed(String msg);
}
