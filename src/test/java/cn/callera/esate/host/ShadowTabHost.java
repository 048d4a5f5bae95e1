package cn.callera.esate.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: lets the real TabHost run in place of Robolectric's own shadow, so intent tabs start
 * their activities and the tab widget holds the indicators.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
