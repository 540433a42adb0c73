package smi.android.se;

import android.app.Activity;
import android.os.Bundle;

/**
 * To enable "previous and next buttons" for article we need to know class
 * which knows how to render next or previous article. Also this class register 
 * itself to SuperExpressActivity as a currently active so later
 * when one of the "previous and next button" is pressed SuperExpressActivity
 * can call current active displayer to display previous (or next) article.
 */
public abstract class ArticlePrevNextDisplayer extends Activity
{
	private int mArticleIndex;
	private int mArticleCategory;
	
	/**
	 * Register this class to SuperExpressActivity as current active displayer.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SuperExpressActivity.getInstance().pushDisplayer(this);
	}
	
	/**
	 * Saves current article properties before it starts display.
	 */
	public void willDisplayArticle(int articleIndex, int category)
	{
		mArticleIndex = articleIndex;
		mArticleCategory = category;
	}
	
	/**
	 * Changes the stored index before the call and keeps it changed. No bounds check happens here,
	 * so from index 0 the implementation receives -1.
	 */
	public void displayPrevArticle()
	{
		mArticleIndex --;
		displayArticle(mArticleIndex, mArticleCategory, false);
	}
	
	public void displayNextArticle()
	{
		mArticleIndex ++;
		displayArticle(mArticleIndex, mArticleCategory, true);
	}
	
	/**
	 * moveFromTheRight is true for the next article and false for the previous one.
	 */
	protected abstract void displayArticle(int articleIndex, int category, boolean moveFromTheRight);
}
