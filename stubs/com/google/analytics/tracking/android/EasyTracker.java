// Stand-in for the analytics service's EasyTracker, which no registry serves. It keeps one
// Tracker for the process; dispatch() hands the tracked events on to the log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
    private static final EasyTracker instance_ = new EasyTracker();
    private static final Tracker tracker_ = new Tracker();

    public static EasyTracker getInstance() {
        return instance_;
    }

    public static Tracker getTracker() {
        return tracker_;
    }

    public void setContext(Context context) {
        tracker_.setPackageName(context.getPackageName());
    }

    public void activityStart(Activity activity) {
        tracker_.sendEvent("activity", "start", activity.getClass().getSimpleName(), null);
    }

    public void activityStop(Activity activity) {
        tracker_.sendEvent("activity", "stop", activity.getClass().getSimpleName(), null);
    }

    public void dispatch() {
        tracker_.dispatch();
    }
}
