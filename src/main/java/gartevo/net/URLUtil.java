package gartevo.net;

public class URLUtil {

	/**
	 * The last segment of a URL path: "/pages/12.jpg" gives "12.jpg", a path ending in "/" gives "".
	 */
	public static String getFilename(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
