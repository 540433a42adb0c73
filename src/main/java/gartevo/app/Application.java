/*
 * Process-wide application that records the single current activity and turns activity
 * registrations into app-level onStart and onStop hooks; the instance is stored statically in
 * onCreate, so getInstance returns null before that.
 */
package gartevo.app;

import android.content.Context;

public class Application extends android.app.Application
{
    private static Application _instance = null;
    protected Activity _currentActivity;

    @Override
    public void onCreate() {
        _instance = this;
    }

    protected void registerActivity(Activity activity) {
        // Only a non-null activity arriving when none is current fires onStart; any later activity
        // just replaces the current one.
        if (_currentActivity == null && activity != null) {
            _currentActivity = activity;
            onStart();
        } else {
            _currentActivity = activity;
        }
    }

    protected void onActivityStartFailed(Activity activity, int errorCode) {
        activity.finish();
    }

    protected void unregisterActivity(Activity activity) {
        // Identity check: if another activity has already replaced this one, stopping the old one
        // leaves the current activity in place and onStop does not fire.
        if (_currentActivity == activity) {
            _currentActivity = null;
            onStop();
        }
    }

    public Activity getCurrentActivity() {
        return _currentActivity;
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public Context getContext() {
        return this;
    }

    public static Application getInstance() {
        return _instance;
    }
}
