/*
 * Application subclass that initializes GAHelper at process start with the identifier and app name
 * string resources.
 */
package smi.android.se;

import android.app.Application;

import smi.android.ga.GAHelper;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GAHelper.init(this, getString(R.string.ga_indetyficator), getString(R.string.app_name));
	}

}
