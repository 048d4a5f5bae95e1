/*
 * Shows one new case, identified by the caseID intent extra, and lets the user accept it or give
 * it up. CaseBLL.Case fills in the agent, customer, building and visit time, and the agent's
 * avatar is fetched when one is given. Accepting or reassigning sends CASE, which makes
 * CaseListActivity reload its first list. An alert follows, and the screen closes once that alert
 * is dismissed.
 */
package cn.callera.esate.phone;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callera.esate.B8AJAX;
import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import org.json.JSONObject;

public class CaseNewActivity extends B8Activity {
	ImageView avatarImageView;
	TextView nameTextView;
	TextView mobileTextView;
	TextView agentTextView;
	TextView customerTextView;
	TextView contactTextView;
	TextView phoneTextView;
	TextView estateTextView;
	TextView timeTextView;
	Button acceptButton;
	Button reassignButton;
	/**
	 * Case id from the launching intent; both buttons send it to CaseBLL.
	 */
	String caseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_new);
		caseID = this.getIntent().getStringExtra("caseID");
		avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
		nameTextView = (TextView) findViewById(R.id.nameTextView);
		mobileTextView = (TextView) findViewById(R.id.mobileTextView);
		agentTextView = (TextView) findViewById(R.id.agentTextView);
		customerTextView = (TextView) findViewById(R.id.customerTextView);
		contactTextView = (TextView) findViewById(R.id.contactTextView);
		phoneTextView = (TextView) findViewById(R.id.phoneTextView);
		estateTextView = (TextView) findViewById(R.id.estateTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		acceptButton = (Button) findViewById(R.id.acceptButton);
		reassignButton = (Button) findViewById(R.id.reassignButton);
		// 接受按钮
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CaseBLL.accept(CaseNewActivity.this.caseID,
						new CALLBACK() {
							@Override
							public void run(boolean isError, Object result) {
								// On error nothing changes and the screen stays open. On success
								// CASE is sent before the alert, so the list behind this screen is
								// refreshed while the user reads it.
								if (!isError) {
									MESSAGE.send("CASE", null);
									DIALOG.alert("操作成功!", new CALLBACK() {
										@Override
										public void run(boolean isError,
												Object result) {
											// Closing waits for the alert's callback, so the user
											// sees the result first.
											CaseNewActivity.this.finish();
										}
									});
								}
							}
						});
			}
		});
		// 让出按钮
		reassignButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as accept, through CaseBLL.reassign.
				CaseBLL.reassign(
						CaseNewActivity.this.caseID, new CALLBACK() {
							@Override
							public void run(boolean isError, Object result) {
								if (!isError) {
									MESSAGE.send("CASE", null);
									DIALOG.alert("操作成功!", new CALLBACK() {
										@Override
										public void run(boolean isError,
												Object result) {
											CaseNewActivity.this.finish();

										}
									});
								}
							}
						});
			}
		});
		// 加载完整的单子
		CaseBLL.Case(this.getIntent().getStringExtra("caseID"),
				new CALLBACK<JSONObject>() {
					// This request is made after both buttons are wired, so they work before the
					// details arrive; the buttons need only caseID.
					@Override
					public void run(boolean isError, JSONObject Case) {
						if (!isError) {
							timeTextView.setText(Case.optString("visit_at"));
							JSONObject agent = Case.optJSONObject("agent");
							nameTextView.setText(agent.optString("name"));
							mobileTextView.setText(agent.optString("phone"));
							agentTextView.setText(agent
									.optString("company_name"));

							String avatar = agent.optString("avatar");
							// An empty avatar string skips the image request, and the view keeps
							// its layout image.
							if (!avatar.isEmpty()) {
								B8AJAX.getImage(avatar, true,
										new CALLBACK<Bitmap>() {
											@Override
											public void run(boolean isError,
													Bitmap result) {
												if (!isError) {
													avatarImageView
															.setImageBitmap(result);
												}
											}
										});
							}
							// agent, customer and building must all be objects in the response,
							// since their fields are read without checks.
							JSONObject customer = Case
									.optJSONObject("customer");
							customerTextView.setText(customer
									.optString("name"));
							contactTextView.setText(customer
									.optString("contact_name"));
							phoneTextView.setText(customer
									.optString("contact_phone"));
							JSONObject building = Case
									.optJSONObject("building");
							estateTextView.setText(building.optString("name"));
						}
					}
				});

	}
}
