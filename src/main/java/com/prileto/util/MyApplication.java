/*
 * Sets up the application at startup by registering a notification channel for PDF downloads. It
 * also watches activity lifecycle events so that getActiveActivity can return the last activity
 * that was resumed or paused.
 */
package com.prileto.util;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

public class MyApplication extends Application {

    private Activity activeActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();

        setupActivityListener();
    }

    /**
     * Notification channels exist only from API 26 (O), so older devices skip this. Calling it on
     * every start with the same "PDF_DOWNLOAD" id does not create a duplicate channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "PDF_DOWNLOAD",
                    "PDF Download",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Channel for PDF Download notifications");

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns null until the first activity resumes. After that it holds the last activity resumed
     * or paused, even once that activity is stopped or destroyed, because those callbacks leave
     * the field unchanged.
     */
    public Activity getActiveActivity() {
        return activeActivity;
    }

    private void setupActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                activeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activeActivity = activity;
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

}
