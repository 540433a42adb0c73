package smi.android.se.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import smi.android.se.SuperExpressActivity;

/*
 * Stores some static methods used in the application
 */
public class Utils {

	/*
	 * Removes specific HTML tags from the text and replaces paragraph ends with newline characters
	 */
	public static String cleanString(String input)
	{
		// These are regular expressions. The first matches <b>, </b>, <p>, </p> and similar forms
		// with several slashes.
		String[] toBeReplaced =
			{
				"</*[bp]>",
				"<span class=\"tresc\">",
				"</span>",
			    "<br>"
			};
		
		// null input returns null.
		String ret = null;
		if (input != null)
		{
		    // Must run before the loop, otherwise the first pattern would remove </p> and no
		    // newline would be inserted.
		    ret = input.replaceAll("</p>", "\n");
		    
		    for(String s: toBeReplaced)
		    {
		    	ret = ret.replaceAll(s, "");
		    }
		}
		
		
		return ret;
	}
	
	/*
	 * Returns files names from the application context with a specified prefix
	 */
	private static ArrayList<String> savedFileNamesWithPrefix(String prefix)
	{
        ArrayList<String> savedFileNames= new ArrayList<String>();
        
        // Needs SuperExpressActivity.getInstance() to return a live instance; this also holds for
        // canConnectToTheWeb.
        final Context context = SuperExpressActivity.getInstance().getApplicationContext();
        String[] fileNames = context.fileList();
        
        for (String fileName : fileNames)
        {
            if (fileName.startsWith(prefix))
            {
            	savedFileNames.add(fileName);
            }
        }
        return savedFileNames;
	}
	
	/*
	 * Returns the prefix for articles files names
	 */
	public static String fileNamePrefixForArticles()
	{
		return "SE_article_";
	}
	
	/*
	 * Returns full file name for a specified article ID
	 */
	public static String fileNameForArticle(Integer ID)
	{
		// ID 42 gives "SE_article_42"; a null ID gives "SE_article_null".
		return fileNamePrefixForArticles() + ID;
	}

	/*
	 * Returns the file names of articles already saved in the context
	 */
	public static ArrayList<String> savedArticlesFileNames()
	{
		return savedFileNamesWithPrefix(fileNamePrefixForArticles());
	}

	/*
	 * Returns the prefix for images files names
	 */
	public static String fileNamePrefixForImages()
	{
		return "SE_image_";
	}
	
	/*
	 * Removes all non-word characters from the URL
	 */
	public static String urlWithoutSpecialCharacters(String url)
	{
		return (url != null) ? url.replaceAll("\\W", "") : null;
	}
	
	/*
	 * Returns full file name for a specified image URL
	 */
	public static String fileNameForImage(String imageURL)
	{
		return fileNamePrefixForImages() + urlWithoutSpecialCharacters(imageURL);
	}

	/*
	 * Returns the file names of images already saved in the context
	 */
	public static ArrayList<String> savedImagesFileNames()
	{
		return savedFileNamesWithPrefix(fileNamePrefixForImages());
	}
	
	/*
	 * Checks if the device can connect with the internet
	 */
	public static boolean canConnectToTheWeb()
	{
        ConnectivityManager connMgr = (ConnectivityManager) SuperExpressActivity.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when no network is active.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected())
        	return true;

        return false;
	}
	
}
