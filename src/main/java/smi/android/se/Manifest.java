/*
 * Defines a custom permission name as a constant, nested in the style of the platform's
 * Manifest.permission.
 */
package smi.android.se;

/** 
 * ==========================================
 * Sluzy do autoryzacji GCM
 * ==========================================
 */
public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "smi.android.se.permission.C2D_MESSAGE";
	}

}
