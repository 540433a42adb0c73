/*
 * Base activity that reports its lifecycle to the shared Application, registering on create and
 * start and unregistering on stop unless only the configuration is changing.
 */
package gartevo.app;

import android.os.Bundle;

public class Activity extends android.app.Activity
{
	protected Application application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (Application) getApplication();
		application.registerActivity(this);
	}
	
	/**
	 * Lets subclasses report a start error to the Application, which by default finishes this
	 * activity.
	 */
	protected void onStartFailed(int errorCode) {
		application.onActivityStartFailed(this, errorCode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		application.registerActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isChangingConfigurations())
			application.unregisterActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
