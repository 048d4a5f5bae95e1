/*
 * Shows the deal page for one case in a WebView and lets the user confirm or reject the deal.
 * initData reads caseID from the intent and loads the URL returned by CaseBLL.deal_get. The
 * confirm button asks for confirmation before deal_post, and the return button asks for a reason
 * before reject_deal. After either request succeeds and its alert is dismissed, the screen
 * broadcasts, sets result 1 and finishes.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.DIALOG;
import cn.vipapps.MESSAGE;
import cn.vipapps.WEB;

import org.json.JSONObject;

public class CaseDoneActivity extends B8Activity implements View.OnClickListener {

	private Intent intent;
	private WebView webView;
	private String url, note, caseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_trade_sure);
		intent = this.getIntent();
		webView = (WebView) findViewById(R.id.web_deal_f);

		initData();
	}

	void initData() {
		// submit and back both read this field, so they rely on initData having run in onCreate.
		caseID = intent.getStringExtra("caseID");

		CaseBLL.deal_get(caseID, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {
				// On failure the WebView stays empty and no message is shown.
				if (!isError) {
					url = result.optString("url");
					WEB.load(webView, url);
				}
			}
		});
	}

	void submit() {

		CaseBLL.deal_post(caseID, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {
				if (!isError) {
					DIALOG.alert("设置成功！", new CALLBACK<Object>() {

						@Override
						public void run(boolean isError, Object result) {
							MESSAGE.send("CASE", new Bundle());
							 setResult(1);
							finish();
						}
					});

				}
			}
		});

	}

	void back() {
		CaseBLL.reject_deal(caseID, note, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {
				if (!isError) {
					DIALOG.alert("设置成功！", new CALLBACK<Object>() {

						@Override
						public void run(boolean isError, Object result) {
							// Only the reject path also sends SUCCESS; confirm sends CASE alone
							// and leaves the caller to react to the result code.
							MESSAGE.send("CASE", new Bundle());
							MESSAGE.send("SUCCESS", new Bundle());
							setResult(1);
							finish();
						}
					});

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_deal_return:
			DIALOG.input("退回理由", new CALLBACK<String>() {
				@Override
				public void run(boolean isError, String result) {
					if (!isError) {
						// Stored before back() runs because back reads the reason from this field,
						// not from a parameter.
						note=result;
						back();
					}
				}
			});
			
			break;
		case R.id.btn_deal_ok:
			DIALOG.confirm("确认之后不可撤销，确认继续？", new CALLBACK<Object>() {
				@Override
				public void run(boolean isError, Object result) {
					if (!isError) {
						
						submit();
					}
				}
			});
			
			break;
		}
	}
}
