/*
 * Wraps android.util.Log so that d, i, e and w log only after changeLogVisibility has turned on
 * the static flag, which is off by default.
 */
package smi.android.logger;

import android.util.Log;

public class Loger {
	private static boolean showLogs = false;
	
	public static void changeLogVisibility(boolean showLog) {
		showLogs = showLog;
	}
	
	public static void d(String tag, String text) {
		if (showLogs)
			Log.d(tag, text);
	}
	
	public static void i(String tag, String text) {
		if (showLogs)
			Log.i(tag, text);
	}
	
	public static void e(String tag, String text) {
		if (showLogs)
			Log.e(tag, text);
	}
	
	public static void w(String tag, String text) {
		if (showLogs)
			Log.w(tag, text);
	}

}
