/*
 * Shows the team screen by inflating activity_team, adding nothing beyond the B8Activity base.
 */
package cn.callera.esate.phone;

import android.os.Bundle;

import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;

public class TeamActivity extends B8Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
    }

}
