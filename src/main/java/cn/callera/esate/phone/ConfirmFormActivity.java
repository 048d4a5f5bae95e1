/*
 * Collects contract terms for a case and submits them. initData fetches the case's confirm data.
 * It fills in the customer, agent and building names, plus three payment clause labels and two
 * commission type labels from the options arrays. Boxes che_1 to che_3 choose among the payment
 * clauses, and che_4 and che_5 among the commission types, with listeners keeping one tick per
 * group. The confirm button runs submit, which maps the ticked boxes back to option strings by
 * position and sends them through CaseBLL.contracts with the typed days and ratio; success
 * broadcasts SUCCESS and closes.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfirmFormActivity extends B8Activity {
	private TextView txt_custom;
	private TextView txt_agent;
	private EditText edt_workname;
	private TextView txt_require1;
	private TextView txt_require2;
	private TextView txt_require3;
	private TextView txt_type1;
	private TextView txt_type2;
	private CheckBox che_1;
	private CheckBox che_2;
	private CheckBox che_3;
	private CheckBox che_4;
	private CheckBox che_5;
	/**
	 * Server data for the form; it is null until initData's callback runs, and submit reads its
	 * options arrays.
	 */
	private JSONObject mData;
	private EditText edt_commission_ratio;
	private EditText edt_pay_days;
	private String pay_days;
	private String payment_clause;
	private String commission_ratio;
	private String commission_type;
	private String caseID;
	/**
	 * Payment clause boxes in the order of payment_clauses, so list position i stands for option
	 * i.
	 */
	private List<CheckBox> mCheck;
	/**
	 * Commission type boxes in the order of commission_types, with the same position rule.
	 */
	private List<CheckBox> mcheck1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_custom_sure1);
		this.init();
		this.initData();
		// The defaults are ticked before any listener is attached, so setting them fires nothing.
		this.che_1.setChecked(true);
		this.che_4.setChecked(true);

		// Ticking a box clears the other two, and clearing a box does nothing. So the listeners
		// never trigger one another in a loop, and a user who unticks the ticked box leaves the
		// group empty.
		this.che_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					che_2.setChecked(false);
					che_3.setChecked(false);
				}
			}
		});

		this.che_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					che_1.setChecked(false);
					che_3.setChecked(false);
				}
			}
		});

		this.che_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					che_1.setChecked(false);
					che_2.setChecked(false);
				}
			}
		});

		// Same rule for the two commission boxes.
		this.che_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					che_5.setChecked(false);
				}
			}
		});

		this.che_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					che_4.setChecked(false);
				}
			}
		});
	}

	void init() {
		mCheck = new ArrayList<CheckBox>();
		mcheck1 = new ArrayList<CheckBox>();
		this.txt_custom = (TextView) findViewById(R.id.txt_custom);
		this.txt_agent = (TextView) findViewById(R.id.txt_agent);
		this.txt_require1 = (TextView) findViewById(R.id.txt_require1);
		this.txt_require2 = (TextView) findViewById(R.id.txt_require2);
		this.txt_type1 = (TextView) findViewById(R.id.txt_type1);
		this.txt_require3 = (TextView) findViewById(R.id.txt_require3);
		this.txt_type2 = (TextView) findViewById(R.id.txt_type2);
		this.edt_workname = (EditText) findViewById(R.id.edt_workname);
		this.edt_commission_ratio = (EditText) findViewById(R.id.edt_commission_ratio);
		this.edt_pay_days = (EditText) findViewById(R.id.edt_pay_days);
		this.che_1 = (CheckBox) findViewById(R.id.che_1);
		this.che_2 = (CheckBox) findViewById(R.id.che_2);
		this.che_3 = (CheckBox) findViewById(R.id.che_3);
		this.che_4 = (CheckBox) findViewById(R.id.che_4);
		this.che_5 = (CheckBox) findViewById(R.id.che_5);

		mCheck.add(this.che_1);
		mCheck.add(this.che_2);
		mCheck.add(this.che_3);

		mcheck1.add(this.che_4);
		mcheck1.add(this.che_5);
	}

	void initData() {
		this.caseID = this.getIntent().getStringExtra("caseID");
		CaseBLL.confirm(this.caseID, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {
				if (isError) {
					return;
				}
				ConfirmFormActivity.this.mData = result;
				ConfirmFormActivity.this.txt_custom.setText(mData
						.optJSONObject("customer").optString("name"));
               ConfirmFormActivity.this.txt_custom.setTextColor(ConfirmFormActivity.this.getResources().getColor(R.color.V));
				ConfirmFormActivity.this.txt_agent.setText(mData.optJSONObject(
						"agent").optString("name"));
				ConfirmFormActivity.this.txt_agent.setTextColor(ConfirmFormActivity.this.getResources().getColor(R.color.V));
				ConfirmFormActivity.this.edt_workname.setText(mData
						.optJSONObject("building").optString("name"));
				// Labels take entries 0 to 2 of payment_clauses, the same order as the boxes in
				// mCheck, so each label lines up with its box.
				ConfirmFormActivity.this.txt_require1.setText(mData
						.optJSONObject("options")
						.optJSONArray("payment_clauses").optString(0));
				ConfirmFormActivity.this.txt_require2.setText(mData
						.optJSONObject("options")
						.optJSONArray("payment_clauses").optString(1));
				ConfirmFormActivity.this.txt_require3.setText(mData
						.optJSONObject("options")
						.optJSONArray("payment_clauses").optString(2));
				// Commission labels take entries 0 and 1, matching the order of mcheck1.
				ConfirmFormActivity.this.txt_type1.setText(mData.optJSONObject(
						"options").optJSONArray("commission_types")
						.optString(0));
				ConfirmFormActivity.this.txt_type2.setText(mData.optJSONObject(
						"options").optJSONArray("commission_types")
						.optString(1));
			}
		});
	}

	void submit() {
		// Until the form data has loaded there is nothing to submit.
		if (this.mData == null) {
			return;
		}
		// Days and ratio are sent as typed, with no parsing or range check here.
		this.pay_days = this.edt_pay_days.getText().toString();
		this.commission_ratio = this.edt_commission_ratio.getText().toString();
		// Takes the clause at the ticked box's position; for example, a tick on che_2 gives
		// payment_clauses[1]. With no box ticked, the field keeps whatever value it held before.
		for (int i = 0; i < this.mCheck.size(); i++) {
			if (this.mCheck.get(i).isChecked()) {
				this.payment_clause = this.mData.optJSONObject("options")
						.optJSONArray("payment_clauses").optString(i);
			}
		}
		for (int i = 0; i < mcheck1.size(); i++) {
			if (this.mcheck1.get(i).isChecked()) {
				this.commission_type = this.mData.optJSONObject("options")
						.optJSONArray("commission_types").optString(i);
			}
		}

		// Only a success shows the alert, and dismissing that alert broadcasts SUCCESS and
		// finishes the screen.
		CaseBLL.contracts(this.caseID, this.pay_days, this.payment_clause,
				this.commission_ratio, this.commission_type,
				new CALLBACK<JSONObject>() {
					@Override
					public void run(boolean isError, JSONObject result) {
						if (!isError) {
							DIALOG.alert("设置成功！", new CALLBACK() {
								@Override
								public void run(boolean isError, Object result) {
									MESSAGE.send("SUCCESS", new Bundle());
									ConfirmFormActivity.this.finish();
								}
							});
						}
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart, so the button is set again whenever the screen comes back.
		this.navigationBar().rightNavButton("确认", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				ConfirmFormActivity.this.submit();
			}
		});
	}
}
