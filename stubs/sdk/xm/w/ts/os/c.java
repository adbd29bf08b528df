package xm.w.ts.os;

/**
 * Stand-in for the YouMi SDK's points listener (obfuscated name kept as the app calls it).
 */
public interface c {
    void onPointBalanceChange(float points);
}
