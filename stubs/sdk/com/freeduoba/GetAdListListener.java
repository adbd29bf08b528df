package com.freeduoba;

import java.util.List;

/**
 * Stand-in for the DevInit SDK's ad list listener.
 */
public interface GetAdListListener {
    void getAdListSucceeded(List list);

    void getAdListFailed(String msg);
}
