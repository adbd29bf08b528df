package com.freeduoba;

/**
 * Stand-in for the DevInit (DianLe) SDK's list types.
 */
public enum AdType {
    ADLIST, ADSIGNTASKLIST, ADTIMETASKLIST, ADINSTALLTASKLIST
}
