/*
 * Shows one case, loaded by caseID, and routes to its follow-up screens. onCreate binds views
 * through init, hides the divider lines and the contract row, then calls initData. initData
 * fetches the case through CaseBLL.detail and fills the text, button enablement, the
 * contract-download switch, the cancel and tip blocks and the ownership warning. A SUCCESS message
 * triggers the same reload. Clicks on the visit, confirm, price and submit buttons go through
 * onClick, which picks the next screen from the nav_to values saved by the last load. The deal
 * form is started for result, and a result of 1 broadcasts SUCCESS and closes this screen.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;

import org.json.JSONObject;

import uc.ListRow;
import uc.SwitchView;

public class CaseDetailActivity extends B8Activity implements View.OnClickListener {

	private Button btn_form_over, btn_visit, btn_confirm, btn_price, btn_submit;
	private TextView txt_name, txt_custom, txt_agent, txt_agent_people, txt_owner_people;
	private TextView txt_form_number, txt_form_time, txt_form_note, txt_form_situation;
	private ImageView split1, split2, split3;
	/**
	 * All but caseID are copied from the last successful detail response and stay null until then;
	 * contract_download is what state() sends, so after a toggle it still holds the pre-toggle
	 * value until the next reload.
	 */
	private String caseID, contract_download, customer_nav_to, deal_nav_to, buildingID;
	private JSONObject mData;
	private SwitchView set_switch;
	private ListRow listRow;

	/**
	 * Must run after setContentView, since every lookup here searches that layout, and before
	 * initData, which uses these views without null checks.
	 */
	void init() {
		// 待填充的空件

		split1 = (ImageView) findViewById(R.id.img_split1);
		split2 = (ImageView) findViewById(R.id.img_split2);
		split3 = (ImageView) findViewById(R.id.img_split3);
		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_custom = (TextView) findViewById(R.id.txt_custom);
		txt_agent = (TextView) findViewById(R.id.txt_agent);
		txt_agent_people = (TextView) findViewById(R.id.txt_agent_people);
		txt_owner_people = (TextView) findViewById(R.id.txt_owner_people);
		txt_form_number = (TextView) findViewById(R.id.txt_form_number);
		txt_form_note = (TextView) findViewById(R.id.txt_form_note);
		txt_form_situation = (TextView) findViewById(R.id.txt_form_situation);
		txt_form_time = (TextView) findViewById(R.id.txt_form_time);

		caseID = getIntent().getStringExtra("caseID");

		btn_form_over = (Button) findViewById(R.id.btn_form_over);
		btn_visit = (Button) findViewById(R.id.btn_visit);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_price = (Button) findViewById(R.id.btn_price);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// 合同下载开关
		set_switch = (SwitchView) findViewById(R.id.set_switch);

		// listRow and contractBlock below both look up R.id.listrow, so they are the same view and
		// hiding either one hides the row.
		listRow = (ListRow) findViewById(R.id.listrow);
		// 是否可点击状态
		set_switch.setFocusable(false);
		contractBlock = (ListRow) findViewById(R.id.listrow);

		// 取消案例后显示
		cancelActionBlock = (ListRow) findViewById(R.id.cancel_action_block);
		cancelDescBlock = (TableLayout) findViewById(R.id.cancel_desc_block);
		tipBlock = (TableLayout) findViewById(R.id.tipBlock);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
		cancelBy = (TextView) findViewById(R.id.cancelBy);
		cancelAt = (TextView) findViewById(R.id.cancelAt);
		cancelReason = (TextView) findViewById(R.id.cancelReason);
		// 系统警告
		warningImageView = (ImageView) findViewById(R.id.warningImageView);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_detail);

		// 初始化
		init();

		// 把所有的分割横线隐掉
		split1.setVisibility(View.GONE);
		split2.setVisibility(View.GONE);
		split3.setVisibility(View.GONE);
		//刷新页面内容
		initData();

		// SUCCESS is sent by onActivityResult below and by the deal screen's reject path; each
		// message re-runs the detail request so the screen shows the server's current state.
		MESSAGE.receive("SUCCESS", new CALLBACK<Bundle>() {

			@Override
			public void run(boolean isError, Bundle result) {
				initData();
			}
		});

		// 开关控制合同下载
		set_switch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			// Both directions call state() first and then set the switch locally, so the switch
			// shows the new position whatever the server answers.
			@Override
			public void toggleToOn(View view) {
				state();
				set_switch.setOpened(true);
			}

			@Override
			public void toggleToOff(View view) {
				state();
				set_switch.setOpened(false);
			}

		});

		// 跳转到结案界面
		btn_form_over.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CaseDetailActivity.this, CaseOverActivity.class);
				intent.putExtra("caseID", caseID);
				startActivity(intent);
			}
		});

		// 隐藏合同下载的控制条
		contractBlock.setVisibility(View.GONE);

	}

	/**
	 * Posts the contract_download value from the last load, not the switch's new position,
	 * together with caseID; the callback is empty, so a failure shows nothing and the field only
	 * changes on the next initData.
	 */
	void state() {

		CaseBLL.toggle_download(contract_download, caseID, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the request code used only for the deal form in onClick, and 1 is the code the
		// deal screen sets after a successful confirm or reject; any other pair is ignored, and on
		// a match the SUCCESS broadcast goes out before this screen closes.
		if (requestCode == 100) {
			if (resultCode == 1) {
				MESSAGE.send("SUCCESS", new Bundle());

				finish();
			}
		}
	}

	private ListRow contractBlock, cancelActionBlock;
	private TableLayout cancelDescBlock, tipBlock;
	private TextView tipTextView;
	private TextView cancelBy, cancelAt, cancelReason;
	private ImageView warningImageView;

	/**
	 * Expects the response to contain navs.visit/customer_confirm/offer/deal, building, customer,
	 * agent and estate as objects. The chained optJSONObject calls rely on every one being
	 * present. A failed load leaves the screen as it is.
	 */
	void initData() {
		// 获得具体数据
		CaseBLL.detail(caseID, new CALLBACK<JSONObject>() {
			@Override
			public void run(boolean isError, final JSONObject result) {
				if (isError) {
					return;
				}
				mData = result;
				// optString yields an empty string for a missing key, so the comparisons below
				// never see null.
				contract_download = mData.optString("contract_download");

				// 下一步页面控制
				customer_nav_to = mData.optJSONObject("navs").optJSONObject("customer_confirm").optString("nav_to");
				deal_nav_to = mData.optJSONObject("navs").optJSONObject("deal").optString("nav_to");
				// 获取楼盘ID
				buildingID = mData.optJSONObject("building").optString("id");
				//标题区
				txt_name.setText(mData.optJSONObject("building").optString("name"));
				txt_custom.setText(mData.optJSONObject("customer").optString("name"));
				txt_agent.setText(mData.optJSONObject("agent").optString("company_name"));
				txt_agent_people.setText(mData.optJSONObject("agent").optString("name") + "\t\t" + mData.optJSONObject("agent").optString("phone"));
				txt_owner_people.setText(mData.optJSONObject("estate").optString("name") + "\t\t" + mData.optJSONObject("estate").optString("phone"));
				txt_form_number.setText(mData.optString("index"));
				txt_form_time.setText(mData.optString("created_at"));
				txt_form_note.setText(mData.optString("memo"));
				txt_form_situation.setText(mData.optString("state"));
				tipTextView.setText(result.optString("action_tip"));

				// 不可点击的按钮，禁用掉；重新加载后可点击的按钮重新启用
				btn_visit.setEnabled(true);
				btn_confirm.setEnabled(true);
				btn_price.setEnabled(true);
				btn_submit.setEnabled(true);
				// Only the exact string "false" disables: with clickable "false" btn_visit is
				// disabled, while "true", other text or a missing key (read as "") leaves it
				// enabled.
				if (mData.optJSONObject("navs").optJSONObject("visit").optString("clickable").equals("false")) {
					btn_visit.setEnabled(false);
				}
				if (mData.optJSONObject("navs").optJSONObject("customer_confirm").optString("clickable").equals("false")) {
					btn_confirm.setEnabled(false);
				}
				if (mData.optJSONObject("navs").optJSONObject("offer").optString("clickable").equals("false")) {
					btn_price.setEnabled(false);
				}
				if (mData.optJSONObject("navs").optJSONObject("deal").optString("clickable").equals("false")) {
					btn_submit.setEnabled(false);
				}
				// 开关状态（合同下载）
				if (contract_download.equals("true")) {
					set_switch.setOpened(true);
				} else if (contract_download.equals("false")) {
					set_switch.setOpened(false);
				}
				//如果状态为取消或者完成，则隐藏掉下面区域
				canceled = mData.optString("state").equals("取消");
				finished = mData.optString("state").equals("完成");
				// Nothing in this class sets these three views visible again, so once a case shows
				// as canceled or finished they stay hidden for the life of this screen, even if a
				// later load differs.
				if (canceled || finished) {
					cancelActionBlock.setVisibility(View.GONE);
					listRow.setVisibility(View.GONE);
					tipBlock.setVisibility(View.GONE);

				}

				// Unlike the blocks above, this one is set either way on every load, so it follows
				// the latest state.
				if (!canceled) {
					cancelDescBlock.setVisibility(View.GONE);
				} else {
					//在取消下面区域填充数据
					cancelDescBlock.setVisibility(View.VISIBLE);
					cancelBy.setText(mData.optString("canceled_by"));
					cancelAt.setText(mData.optString("canceled_at"));
					cancelReason.setText(mData.optString("canceled_reason"));
				}

				// optBoolean is false for a missing key. The tip is captured per load and replaces
				// the old listener; once hidden, the warning icon is not shown again by this
				// class.
				if (mData.optBoolean("already_has_ownership")) {
					final String ownershipTip=mData.optString("other_ownership");
					warningImageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DIALOG.alert(ownershipTip);
						}
					});
				} else {
					warningImageView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Boxed and null until the first successful load; written only inside the detail callback.
	 */
	private Boolean canceled, finished;

	@Override
	public void onClick(View v) {
		// customer_nav_to, deal_nav_to, buildingID and mData are set only after the first detail
		// response; until then 看房, 客户确认 and 成交 do nothing. A nav_to other than "form" or
		// "html5" makes the button do nothing.
		switch (v.getId()) {
		case R.id.btn_visit:
			if (mData == null) {
				break;
			}
			Intent intent = new Intent(this, VisitListActivity.class);
			intent.putExtra("caseID", caseID);
			intent.putExtra("buildingName", mData.optJSONObject("building").optString("name"));
			startActivity(intent);
			break;
		case R.id.btn_confirm:
			// type 1 marks the customer-confirm page for CommonWebActivity; the deal page below
			// passes type 2.
			if ("form".equals(customer_nav_to)) {
				Intent i = new Intent(this, ConfirmFormActivity.class);
				i.putExtra("caseID", caseID);
				startActivity(i);

			} else if ("html5".equals(customer_nav_to)) {
				Intent in = new Intent(this,CommonWebActivity.class);
				in.putExtra("type", 1);
				in.putExtra("caseID", caseID);
				startActivity(in);
			}
			break;
		case R.id.btn_price:
			// Not guarded: before the first load buildingID is null and is passed on as such.
			Intent ii = new Intent(this, PriceListActivity.class);
			ii.putExtra("buildingID", buildingID);
			ii.putExtra("caseID", caseID);
			startActivity(ii);
			break;
		case R.id.btn_submit:
			if ("form".equals(deal_nav_to)) {
				Intent ip = new Intent(this, CaseDoneActivity.class);
				ip.putExtra("caseID", caseID);
				// Started for result with code 100 so onActivityResult can close this screen after
				// the deal is settled; the html5 path is a plain start and never triggers that
				// close.
				startActivityForResult(ip, 100);
			} else if ("html5".equals(deal_nav_to)) {
				Intent ip = new Intent(this, CommonWebActivity.class);
				ip.putExtra("type", 2);
				ip.putExtra("caseID", caseID);
				startActivity(ip);
			}
			break;
		}
	}
}
