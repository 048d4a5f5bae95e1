/*
 * Resets the password for the phone number stored in the profile. The code button asks
 * AccountBLL.verification to send a "reset" code to that number, and the "保存" button added in
 * onStart passes the typed code and new password to AccountBLL.password, closing the screen with a
 * toast on success.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.CONFIG;
import cn.vipapps.DIALOG;
import cn.vipapps.JSON;

import org.json.JSONObject;

import uc.SmsButton;

public class MyPasswordActivity extends B8Activity  {

	
	
	TextView usernameTextView;
	EditText codeEditText;
	EditText passwordEditText;
	SmsButton btn_login_getcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_password);
		
		usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		codeEditText     = (EditText) findViewById(R.id.codeEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		btn_login_getcode = (SmsButton)findViewById(R.id.btn_login_getcode);
		
		findViewById(R.id.btn_login_getcode).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The number comes from the read-only view filled from the profile, not from user
				// input.
				String phone = usernameTextView.getText().toString();
				
				AccountBLL.verification(phone, "reset", new CALLBACK(){
					@Override
					public void run(boolean isError, Object result) {
						if (!isError) {
						// Disabled only after a successful request, leaving it usable to retry
						// after a failure.
						btn_login_getcode.setEnabled(false);
							
						}
					}
				});
			}
		});
		
		JSONObject profile = JSON.parse(CONFIG.get("PROFILE"));	
		usernameTextView.setText(profile.optString("phone"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 保存 按钮事件
		navigationBar().rightNavButton("保存", new CALLBACK() {
			@Override
			public void run (boolean isError, Object result) {
				String token = codeEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				
				// The SMS code is sent as the token that authorises the new password.
				AccountBLL.password(token, password, new CALLBACK() {
					@Override
					public void run(boolean isError, Object result){
						if(!isError){
							DIALOG.toast("保存成功!");
							// Closing only on success keeps a rejected code and password on screen
							// for correction.
							finish();
						}
					}
				});
			}
		});
    }		  
		
}
