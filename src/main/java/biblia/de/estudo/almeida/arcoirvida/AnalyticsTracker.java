/*
 * A single instance, created statically behind a private constructor, turns each call into one
 * info-level log line under the AnalyticsTracker tag.
 */
package biblia.de.estudo.almeida.arcoirvida;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Records screens and events to the log; the app uses no analytics service.
 */
public class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "screen: " + screen + " (" + activity.getClass().getSimpleName() + ")");
    }

    /**
     * Joins category, action and label with slashes; for example, "event: Chapter / Menu / Copy".
     */
    public void trackEvent(Context ctx, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }
}
