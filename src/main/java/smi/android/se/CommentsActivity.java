/*
 * An activity group that records itself as the static instance and, on creation, asks
 * SuperExpressActivity to push an ArticlesListActivity for the commented-articles category.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import smi.android.se.datamodel.ArticlesArray;

public class CommentsActivity extends ActivityGroup
{
	private static CommentsActivity mInstance = null;
	public static CommentsActivity getInstance()
	{
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The instance is published before super.onCreate, so getInstance returns this object
		// during the rest of creation.
		mInstance = this;
		super.onCreate(savedInstanceState);
		
		Intent intent = new Intent(this, ArticlesListActivity.class);
		// The list is opened with the commented category, which ArticlesListActivity passes on to
		// ArticlesArray unchanged.
		intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, ArticlesArray.INDEX_OF_COMMENTED);
		SuperExpressActivity.getInstance().pushActivity(intent, false);
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Key releases are reported as not handled.
    	return false;
    }
}
