package analytics;

import android.util.Log;

/**
 * Event logging. There is no analytics service here, so events go to the log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(int event) {
        Log.d(TAG, "event " + event);
    }
}
