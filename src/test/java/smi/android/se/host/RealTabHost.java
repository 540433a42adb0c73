package smi.android.se.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: lets the platform's own TabHost run instead of Robolectric's fake, so that a
 * tab's content intent starts its activity as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
