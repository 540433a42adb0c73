/*
 * Wraps one Google Analytics tracker as a process-wide singleton. init creates it once from a
 * tracker id and app name and ignores later calls; getInstance returns it, or null before init.
 * sendEvent and sendScreen set the screen name on the shared tracker, send one hit, then clear the
 * name. Both are synchronized so concurrent calls cannot mix their screen names.
 */
package smi.android.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import smi.android.logger.Loger;

public class GAHelper {
	private final static String GA_PREFS = "ga_prefs";
	public Tracker tracker;
	
	private static GAHelper helper;
	private GoogleAnalytics ga;
	private static Context context;
	
	/**
	 * @return null if init(...) is not called.
	 */
	public synchronized static GAHelper getInstance() {
		return helper;
	}
	
	public synchronized static void init(Context context, String gaTrackerID, String appName) {
		if (helper == null) {
			helper = new GAHelper(context, gaTrackerID, appName);
		}
	}
	
	private GAHelper(Context context, String trackerID, String appName) {
		GAHelper.context = context;
		ga = GoogleAnalytics.getInstance(context);
		// Queued hits are dispatched every 15 seconds.
		ga.setLocalDispatchPeriod(15);
		ga.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		tracker = ga.newTracker(trackerID);
		tracker.enableExceptionReporting(true);
		tracker.setAppName(appName);
		
		Loger.d("GAHelper", "constructor trackerid:" + trackerID);
	}

	
	public synchronized void sendEvent(final String screenName, final String category, final String action, final String label) {
		Loger.d("GA", "sendEvent " + category + " " + action);

		tracker.setScreenName(screenName);

		// Build and send an Event.
		tracker.send((new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(label).build());
		// Clearing the name keeps this screen from being attached to later hits sent through the
		// same tracker.
		tracker.setScreenName(null);
	}
	
	public synchronized void sendScreen(final String screenName) {
		tracker.setScreenName(screenName);

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		tracker.setScreenName(null);
	}
}
