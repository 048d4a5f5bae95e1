/*
 * Edits the stored profile: fields are filled from CONFIG "PROFILE", the avatar row lets the user
 * pick a gallery image or take a photo, and "保存" sends name, title, email and the picked avatar
 * through AccountBLL.user. A chosen picture is passed through IMAGE.zoom and kept in _avatar,
 * which stays null until one is picked, so saving without picking sends null for it. Company and
 * phone are display-only, and the password row opens MyPasswordActivity.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callera.esate.AccountBLL;
import cn.callera.esate.B8AJAX;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.CAMERA;
import cn.vipapps.CONFIG;
import cn.vipapps.DIALOG;
import cn.vipapps.IMAGE;
import cn.vipapps.JSON;

import org.json.JSONObject;

import uc.CircleImageView;

public class MyProfileActivity extends B8Activity {

	CircleImageView avatarImageView;
	TextView companyTextView;
	TextView phoneTextView;
	EditText nameEditText;
	EditText titleEditText;
	EditText emailEditText;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_profile);
		setTheme(R.style.ActionSheetStyleiOS7);
		
		avatarImageView = (CircleImageView) findViewById(R.id.avatarImageView);		
		companyTextView = (TextView) findViewById(R.id.companyTextView);		
		phoneTextView   = (TextView) findViewById(R.id.phoneTextView);		
		nameEditText    = (EditText) findViewById(R.id.nameEditText);		
		titleEditText   = (EditText) findViewById(R.id.titleEditText);		
		emailEditText   = (EditText) findViewById(R.id.emailEditText);	
		
		// 修改密码
		findViewById(R.id.uctablerow_myprofile_changepassword).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this,MyPasswordActivity.class);			
				startActivity(intent);				
			}
		});
		
		// 选择或者拍摄头像
		// 拍照 相册
		findViewById(R.id.avatarRow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// chooseWithTitles reports the picked title's index: 0 for "打开相册" opens the
				// gallery, 1 for "现在拍照" the camera; any other index does nothing.
				DIALOG.chooseWithTitles(MyProfileActivity.this, new CALLBACK<Integer>() {
					@Override
					public void run(boolean isError, Integer index) {
						if (!isError) {
							
							// One callback serves both sources, so gallery and camera images take
							// the same resize path.
							CALLBACK<Bitmap> callback = new CALLBACK<Bitmap>() {
								@Override
								public void run(boolean isError, Bitmap bitmap) {
									if (!isError) {
										updateAvatar(bitmap);									
									}
								}
							};
							
							switch (index) {
								case 0:
									CAMERA.openGallery(callback); // 打开相册
									break;
								case 1:
									CAMERA.openCamera(callback); // 现在拍照
									break;
							}
						}
					}
				}, "打开相册", "现在拍照");
			}
		});
		
		reloadData();
	}

	
	/**
	 * Latest picked avatar after zoom; null means no new avatar was chosen on this screen.
	 */
	Bitmap _avatar;
	void updateAvatar(Bitmap bitmap){
		// Both the preview and the later save use the zoomed bitmap, not the one from the camera
		// or gallery.
		_avatar = IMAGE.zoom(bitmap, 200.0, 200.0);
		
		Log.e("--------", "_avatar=" + _avatar);

		avatarImageView.setImageBitmap(_avatar);
	}
	
	void reloadData() {
		// Fields are filled once from the stored profile; edits live only in the views until
		// saved.
		JSONObject profile = JSON.parse(CONFIG.get("PROFILE"));
		// A profile without a "company" object shows no company, like MyActivity does.
		JSONObject company = profile.optJSONObject("company");
		companyTextView.setText(company == null ? "" : company.optString("name"));
		phoneTextView.setText(profile.optString("phone"));
		nameEditText.setText(profile.optString("name"));
		titleEditText.setText(profile.optString("position"));//职位
		emailEditText.setText(profile.optString("email"));
		
		String avatar = profile.optString("avatar");
		if (!avatar.isEmpty()) {
			// Loads the ".mini" variant of the stored avatar, used here only for display.
			B8AJAX.getImage(avatar + ".mini", true, new CALLBACK<Bitmap>() {
				@Override
				public void run(boolean isError, Bitmap result) {
					if (!isError) {
						Log.e("------", "result1=" + result);
						
						avatarImageView.setImageBitmap(result);
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 保存 按钮事件
		navigationBar().rightNavButton("保存", new CALLBACK() {
			@Override
			public void run (boolean isError, Object result) {
				
				String name    = nameEditText.getText().toString(); 
				String title   = titleEditText.getText().toString(); 
				String email   = emailEditText.getText().toString(); 
				
				// Fields are read when save is tapped, so the typed values go out; on error the
				// screen stays open.
				AccountBLL.user(name, title, email, _avatar, new CALLBACK() {
					@Override
					public void run(boolean isError, Object result){
						if(!isError){
							DIALOG.toast("保存成功!");
							finish();
						}
					}
				});
			}
		});
    }	

}
