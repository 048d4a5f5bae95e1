/*
 * Password login screen for guests that also links to the SMS-code login screen. Success is not
 * handled in the sign_in callback; the screen listens for the "MEMBER" message and done() leaves,
 * so that receiver is registered before any login can start. The "modal" extra, read once in
 * onCreate, is forwarded to the SMS screen and decides whether back is blocked and whether done()
 * returns to the existing MainActivity or starts a new one.
 */
package cn.callera.esate.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.R;
import cn.vipapps.CALLBACK;
import cn.vipapps.MESSAGE;
import cn.vipapps.android.ACTIVITY;

public class GuestLoginActivity extends ACTIVITY implements
		View.OnClickListener {

	private Button btn_login;
	EditText usernameEditText;
	EditText passwordEditText;
	private TextView tv_codelogin;
	boolean modal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		modal = getIntent().getBooleanExtra("modal",false);

		// Any "MEMBER" message runs done(), whatever its isError flag, so the receiver must exist
		// before the user can tap login.
		MESSAGE.receive("MEMBER", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				done();
			}});
		
		setContentView(R.layout.activity_guest_login);
		
		btn_login = (Button) findViewById(R.id.btn_guestlogin_login);

		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		// 通过短信验证码登录
		tv_codelogin = (TextView) findViewById(R.id.txt_guestlogin_codelogin);
		tv_codelogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到手机验证登录界面
				Intent intent = new Intent(GuestLoginActivity.this, GuestLogin2Activity.class);
				// Forwarding modal makes the SMS screen exit the same way this one would.
				intent.putExtra("modal", modal);
				startActivity(intent);
				
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// A modal login swallows back key-downs, so the guest cannot dismiss it without
			// logging in; other keys and key-ups get default handling.
			if (modal){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void login() {
		String username = usernameEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		
		// 登录成功后由 "MEMBER" 消息触发跳转
		AccountBLL.sign_in(username, password, getBaseContext(), new CALLBACK(){
			@Override
			public void run(boolean isError, Object result) {
			}});
	}

	/**
	 * 跳转主页面
	 */
	void done(){
		if (modal){
			MainActivity.tabHost.setCurrentTab(0);
			finish();
			// finish() does not end this method, so REFRESH is still sent after the screen is
			// asked to close.
			MESSAGE.send("REFRESH", new Bundle());
		}else{
			// 跳到主页
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();			
		}
	}

	@Override
	public void onClick(View v) {
		// 切换软键盘
		InputMethodManager imm = (InputMethodManager) getBaseContext()
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Shows the keyboard if hidden or hides it if shown, and only while the input method is
		// active.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
