// Stand-in for Google Analytics' Tracker: send writes the hit (tracking id, app, screen name and the
// builder's fields) to android.util.Log under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;
    private String appName;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", "hit " + trackingId + " app=" + appName + " screen=" + screenName + " "
                + new TreeMap<String, String>(params));
    }
}
