/*
 * Loads a case's agreement page: initData reads caseID from the intent, asks CaseBLL.confirm for
 * the page address and opens it in the WebView.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.webkit.WebView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.WEB;

import org.json.JSONObject;

public class ConfirmAgreementActivity extends B8Activity {
	private WebView web_confirm;
	private String url;
	private String caseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_custom_sure2);
		this.web_confirm = (WebView) findViewById(R.id.web_confirm);
		this.initData();
	}

	/**
	 * Called from onCreate only after web_confirm is found, because the callback loads into it.
	 */
	void initData() {
		this.caseID = this.getIntent().getStringExtra("caseID");
		CaseBLL.confirm(this.caseID, new CALLBACK<JSONObject>() {

			@Override
			public void run(boolean isError, JSONObject result) {
				// On an error the WebView stays blank and no address is stored.
				if (isError) {
					return;
				}
				ConfirmAgreementActivity.this.url = result.optString("url");
				WEB.load(web_confirm, ConfirmAgreementActivity.this.url);
			}
		});
	}
}
