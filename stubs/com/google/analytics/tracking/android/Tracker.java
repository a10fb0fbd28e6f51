// Stand-in for the analytics service's Tracker, which no registry serves. Events are kept in
// memory until EasyTracker.dispatch() hands them on to the log, one line each.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private static final String TAG = "Tracker";
    private final List<String> pending_ = new ArrayList<String>();
    private String packageName_ = "";

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        pending_.add(packageName_ + " " + category + "|" + action + "|" + label + "|" + value);
    }

    synchronized void setPackageName(String packageName) {
        packageName_ = packageName;
    }

    synchronized void dispatch() {
        for (String event : pending_) {
            Log.i(TAG, event);
        }
        pending_.clear();
    }
}
