/*
 * Registers itself as the process-wide instance when the application is created, counts activities
 * through lifecycle callbacks and initialises the Facebook SDK. The public static fields hold
 * values any screen can read or write, with no locking, and they start again from their initial
 * values in a new process. getAppContext and getInstance return null until onCreate has run.
 */
package biblia.de.estudo.almeida;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

/**
 * The application: holds the state shared by the screens and counts the live activities.
 */
public class SeguintEnquant extends Application {
    public static int pageIndex;
    public static String bibleVersion = "DEFAULT";
    public static boolean primaryInitialized, secondaryInitialized;

    private static SeguintEnquant instance;
    /**
     * Raised in onActivityCreated and lowered in onActivityDestroyed, so it is the number of
     * activities created and not yet destroyed; both callbacks run on the main thread.
     */
    private int activityCount;

    public static Context getAppContext() {
        return instance;
    }

    public static SeguintEnquant getInstance() {
        return instance;
    }

    // Activities created and not yet destroyed.
    public int getActivityCount() {
        return activityCount;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the callbacks are registered, so every activity created afterwards can reach
        // a non-null instance.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityCount--;
            }
        });
        FacebookSdk.sdkInitialize(this);
    }
}
