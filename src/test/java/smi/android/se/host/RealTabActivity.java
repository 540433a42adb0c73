package smi.android.se.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** The host's part: the platform's own TabActivity, see RealTabHost. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivity {
}
