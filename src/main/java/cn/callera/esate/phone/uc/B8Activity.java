/*
 * Sets up the navigation bar in the NAV_B color on every start, after the base onStart runs.
 */
package cn.callera.esate.phone.uc;

import cn.callera.esate.R;
import cn.vipapps.android.ACTIVITY;

public class B8Activity extends ACTIVITY {
    @Override
    protected void onStart() {
        super.onStart();
        initNavigationBar(R.id.navigationBar, getResources().getColor(R.color.NAV_B));
    }

}
