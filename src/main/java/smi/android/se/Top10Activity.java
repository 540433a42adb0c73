/*
 * Hosts the TOP10 tab. On creation it pushes, without animation, an article list for the top 10
 * category onto this tab's view stack, and each resume reports the list screen to GA.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import smi.android.ga.GAHelper;
import smi.android.logger.Loger;
import smi.android.se.datamodel.ArticlesArray;

public class Top10Activity extends ActivityGroup {

	private static Top10Activity mInstance;
	
	public static Top10Activity getInstance(){
		return mInstance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before pushing, because pushActivity finds this group through getInstance() while
		// tab 1 is current.
		mInstance = this;
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, ArticlesListActivity.class);
		// The list opens with the top 10 category and "display all" set.
		intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, ArticlesArray.INDEX_OF_TOP10);
		intent.putExtra(ArticlesListActivity.INTENT_DISPLAY_ALL, true);
		SuperExpressActivity.getInstance().pushActivity(intent, false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Loger.d("Top10Activity", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Loger.d("Top10Activity", "onResume");
		GAHelper.getInstance().sendScreen("/SuperExpress/Lista TOP10");
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Reports every key-up as unhandled here.
		return false ;
	}
	
}
