/*
 * Shows the activity_case_custom_sure layout and adds no behaviour beyond B8Activity.
 */
package cn.callera.esate.phone;

import android.os.Bundle;

import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;

public class ConfirmEmptyActivity extends B8Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_custom_sure);
	}
}
