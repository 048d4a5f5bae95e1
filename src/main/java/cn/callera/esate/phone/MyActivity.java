/*
 * The "我的" tab: shows the stored profile's name, company and avatar, and routes row taps to a
 * phone call or to the profile, case history, settings and ownership screens. reloadData reads the
 * profile JSON kept under CONFIG "PROFILE" and runs on creation and again on each "MEMBER"
 * message, so a new login refreshes it. onClick is the activity-wide click handler and acts only
 * on views that send their clicks to this activity.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.callera.esate.B8AJAX;
import cn.callera.esate.R;
import cn.vipapps.APP;
import cn.vipapps.CALLBACK;
import cn.vipapps.CONFIG;
import cn.vipapps.JSON;
import cn.vipapps.MESSAGE;
import cn.vipapps.android.ACTIVITY;

import org.json.JSONObject;

import uc.CircleImageView;

public class MyActivity extends ACTIVITY implements View.OnClickListener {

	CircleImageView myheadshow_myadminis;
	TextView nameTextView;
	TextView companyTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_my);

		myheadshow_myadminis = (CircleImageView) findViewById(R.id.myheadshow_myadminis);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		companyTextView = (TextView) findViewById(R.id.companyTextView);

		MESSAGE.receive("MEMBER", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				reloadData();
			}
		});

		reloadData();
	}

	void reloadData() {
		

		Log.e("------", "reloadData");

		// optString gives an empty string for missing keys, so an absent name shows blank instead
		// of failing.
		JSONObject profile = JSON.parse(CONFIG.get("PROFILE"));

		nameTextView.setText(profile.optString("name"));
		// A profile without a "company" object shows no company.
		JSONObject company = profile.optJSONObject("company");
		companyTextView.setText(company == null ? "" : company.optString("name"));

		String avatar = profile.optString("avatar");
		// An empty avatar skips the download and keeps whatever image the view already shows.
		if (!avatar.isEmpty()) {
			// This fetches the full avatar, while the profile screen asks for the ".mini" variant.
			B8AJAX.getImage(avatar, true, new CALLBACK<Bitmap>() {
				@Override
				public void run(boolean isError, Bitmap result) {
					if (!isError) {
						// Only a successful download replaces the picture.
						myheadshow_myadminis.setImageBitmap(result);

						Log.e("------", "result=" + result);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Ids not listed fall through and do nothing.
		switch (v.getId()) {
		case R.id.rl_myactivity_pohne:
			APP.callPhone("400-000-0000");
			break;
		case R.id.rl_myactivity_nexttochange:
			Intent intent1 = new Intent(this, MyProfileActivity.class);
			startActivity(intent1);
			// Each pushed screen uses the same push-left transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.rl_myactivity_serch:
			Intent intent3 = new Intent(this, CaseHistoryActivity.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_myactivity_setting:
			Intent intent4 = new Intent(this, MySettingActivity.class);
			startActivity(intent4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ownerships:
			Intent intent5 = new Intent(this, OwnershipActivity.class);
			startActivity(intent5);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
