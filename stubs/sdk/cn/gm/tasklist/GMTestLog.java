package cn.gm.tasklist;

/**
 * Stand-in for the GuoMeng SDK's test switch.
 */
public class GMTestLog {
    public static boolean test;

    public static void setTest() { test = true; }
}
