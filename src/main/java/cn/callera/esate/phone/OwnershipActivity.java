package cn.callera.esate.phone;

import android.os.Bundle;

import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;

/**
 * Shows the ownership layout, opened from the "ownerships" row of MyActivity.
 */
public class OwnershipActivity extends B8Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ownership);
    }

}
