package smi.android.se.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's part: the platform's own TabHost.TabSpec, see RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
