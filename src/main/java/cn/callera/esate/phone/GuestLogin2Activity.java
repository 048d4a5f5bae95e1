/*
 * Logs a guest in with a phone number and an SMS code. One button asks AccountBLL.verification to
 * send a "login" code for the typed username, and the login button passes username and code to
 * AccountBLL.sign_in2. On success the "modal" extra decides how the screen exits: a modal screen
 * selects MainActivity's first tab and closes, otherwise a new MainActivity starts with a fade and
 * this screen closes.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;

import uc.SmsButton;

public class GuestLogin2Activity extends B8Activity {

	private EditText usernameEditText;
	private EditText passwordEditText;
	
	SmsButton btn_login_getcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guest_login2);

		usernameEditText = (EditText) findViewById(R.id.usernameEditText2);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText2);
		btn_login_getcode = (SmsButton)findViewById(R.id.btn_login_getcode);

		findViewById(R.id.img_guestlogin_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.btn_login2activity_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login();
					}
				});
		
		findViewById(R.id.btn_login_getcode).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String username = usernameEditText.getText().toString();
						AccountBLL.verification(username, "login", new CALLBACK() {
							@Override
							public void run(boolean isError, Object result) {
								if (!isError) {
									// The code button is disabled only after a successful request,
									// so a failed request leaves it clickable for another try.
									btn_login_getcode.setEnabled(false);
								}
							}
						});
					}
				});
	}

	private void login() {
		String username = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		// Only the success branch acts; on error the screen stays open with the fields as typed.
		AccountBLL.sign_in2(username, password, getBaseContext(), new CALLBACK(){
			@Override
			public void run(boolean isError, Object result) {
				if (!isError){
					// 跳到主页
					if (getIntent().getBooleanExtra("modal", false)){
						// This relies on the static MainActivity.tabHost already being set, which
						// holds when MainActivity opened the login flow with modal true.
						MainActivity.tabHost.setCurrentTab(0);
						GuestLogin2Activity.this.finish();
					}else{
						Intent intent = new Intent(GuestLogin2Activity.this,MainActivity.class);
						startActivity(intent);
						
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();	
					}
				}
			}});
	}
}
