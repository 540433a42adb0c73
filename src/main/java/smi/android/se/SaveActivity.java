/*
 * Hosts the saved-articles tab. On creation it records itself as the shared instance and asks the
 * main activity to push a SavedListActivity that lists the saved category with every article
 * shown.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import smi.android.se.datamodel.ArticlesArray;

public class SaveActivity extends ActivityGroup {
    /**
     * Set in onCreate and null until then.
     */
    private static SaveActivity mInstance;

    public static SaveActivity getInstance() {
        return mInstance;
    }

    public void onCreate(Bundle savedInstanceState) {
        mInstance = this;
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SavedListActivity.class);
        intent.putExtra(ArticlesListActivity.INTENT_CATEGORY_INDEX, ArticlesArray.INDEX_OF_SAVED);
        intent.putExtra(ArticlesListActivity.INTENT_DISPLAY_ALL, true);
        SuperExpressActivity.getInstance().pushActivity(intent, false);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Returning false leaves key-up events unhandled here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
