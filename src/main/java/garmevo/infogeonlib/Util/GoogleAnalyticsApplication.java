/*
 * Screens get their analytics tracker from the Application instance. getTracker looks in the map
 * and builds a Tracker from the ga_trackingId resource only when the key is missing, so later
 * calls share that same object.
 */
package garmevo.infogeonlib.Util;

import android.app.Application;

import garmevo.infogeonlib.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: it keeps one analytics tracker per TrackerName, made on first use.
 */
public class GoogleAnalyticsApplication extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Synchronized, so two threads that both miss cannot each build a tracker and then overwrite
     * each other's entry in the map.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }
}
