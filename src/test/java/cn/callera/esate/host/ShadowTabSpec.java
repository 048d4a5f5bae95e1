package cn.callera.esate.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real TabHost.TabSpec run in place of Robolectric's own shadow.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
