package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback SDK (no feedback service here): opening the feedback screen is
 * written to the log with its welcome text.
 */
public class FeedbackAgent {
    private String welcome;

    public FeedbackAgent(Context context) { }

    public void setWelcomeInfo(String welcome) { this.welcome = welcome; }

    /**
     * Opens nothing here; the real agent starts its feedback conversation Activity.
     */
    public void startFeedbackActivity() {
        Log.d("FeedbackAgent", "feedback opened: " + welcome);
    }
}
