/*
 * Activity group that stores itself as the shared instance on creation, then hands an intent for
 * AllListActivity to SuperExpressActivity.pushActivity.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class AllActivity extends ActivityGroup {

	private static AllActivity mInstance;

	public static AllActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mInstance = this;
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, AllListActivity.class);
		SuperExpressActivity.getInstance().pushActivity(intent, false);
	}
	
	/**
	 * Returning false leaves key-up events unhandled here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
