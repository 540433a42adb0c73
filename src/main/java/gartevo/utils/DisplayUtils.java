package gartevo.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * The logical density of the display: 1 on a 160 dpi screen, 2 on a 320 dpi one.
	 */
	public static float getRealDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
