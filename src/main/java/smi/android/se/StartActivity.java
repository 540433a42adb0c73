/*
 * Hosts the start tab. On creation it records itself as the shared instance, pushes a
 * StartListActivity carrying any incoming gcm_data extra, and reports the home screen to
 * analytics. setNotificationArticle pushes another such list for a later notification payload.
 */
package smi.android.se;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import smi.android.ga.GAHelper;

public class StartActivity extends ActivityGroup {
    private static StartActivity mInstance;

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public static StartActivity getInstance() {
        return mInstance;
    }

    public void onCreate(Bundle savedInstanceState) {
        mInstance = this;
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, StartListActivity.class);
        // The extra is copied only when the launching intent has extras; otherwise the list starts
        // without notification data.
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtra("gcm_data", getIntent().getExtras().getString("gcm_data"));
        }
        SuperExpressActivity.getInstance().pushActivity(intent, false);
        GAHelper.getInstance().sendScreen("Home Screen");
    }

    protected void onResume() {
        super.onResume();
    }

    public void setNotificationArticle(String dataGCM) {
        Intent intent = new Intent(this, StartListActivity.class);
        intent.putExtra("gcm_data", dataGCM);
        SuperExpressActivity.getInstance().pushActivity(intent, false);
    }
}
