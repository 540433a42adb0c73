/*
 * Keeps a registry of named screen resolutions: every constructor call appends the new instance to
 * a shared static list, which the preset constants fill at class load, and getScreenSize searches
 * that list by name, ignoring case.
 */
package gartevo.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScreenSize
{
	/**
	 * Declared before the constants so the list exists when their constructors add to it.
	 */
	private static List<ScreenSize> sizes = new ArrayList<ScreenSize>();
			
	public static final ScreenSize WSVGA = new ScreenSize("WSVGA", 1024, 600);
	public static final ScreenSize XGA = new ScreenSize("XGA", 1024, 768);
	public static final ScreenSize XGA_PLUS = new ScreenSize("XGA_PLUS", 1152, 864);
	public static final ScreenSize WXGA = new ScreenSize("WXGA", 1280, 800);
	public static final ScreenSize WXGA_PLUS = new ScreenSize("WXGA_PLUS", 1440, 900);
	public static final ScreenSize WUXGA = new ScreenSize("WUXGA", 1920, 1200);
	public static final ScreenSize FHD = new ScreenSize("FHD", 1920, 1080);
	
	
	
	public final String name;
	public final int width;
	public final int heigth;
	public final float aspect;
	
	public ScreenSize(String name, int width, int height)
	{
		this.name = name;
		this.width = width;
		this.heigth = height;
		// The float cast avoids integer division, so 1920 by 1080 gives about 1.778 instead of 1.
		this.aspect = (float)width / height;
		sizes.add(this);
	}
	
	
	public static ScreenSize getScreenSize(String name)
	{
		Iterator<ScreenSize> iterator = sizes.iterator();
		while (iterator.hasNext())
		{
			ScreenSize s = iterator.next();
			// The first match in creation order wins, and a null name throws NullPointerException.
			if (s.name.toLowerCase().equals(name.toLowerCase()))
			{
				return s;
			}
		}
		return null;
	}
}
