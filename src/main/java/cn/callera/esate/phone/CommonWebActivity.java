/*
 * Shows a case page in a WebView, chosen by the integer extra type. For 1, onStart loads the
 * confirm page address from CaseBLL.confirm. For 2, it loads the deal page address from
 * CaseBLL.deal_get. For 3, it shows an offer page built from caseID and offerID, with a button to
 * make another offer. onStart runs on every return to the screen, so the page is fetched again
 * each time.
 */
package cn.callera.esate.phone;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.callera.esate.CaseBLL;
import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.CALLBACK;
import cn.vipapps.MESSAGE;
import cn.vipapps.WEB;

import org.json.JSONObject;

public class CommonWebActivity extends B8Activity {
	private String url;
	private WebView webView;
	private String caseID;
	/**
	 * 0 when the extra is absent, which matches no branch in onStart, so nothing loads.
	 */
	private int type;
	private String offerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_done1);
		this.webView = (WebView) this.findViewById(R.id.web_deal_h);
		this.caseID = this.getIntent().getStringExtra("caseID");
		this.type = this.getIntent().getIntExtra("type", 0);

	}

	void initData1() {
		CaseBLL.confirm(this.caseID, new CALLBACK<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject result) {
				CommonWebActivity.this.url = result.optString("url");
				WEB.load(webView, url);
			}
		});
	}

	void initData2() {
		CaseBLL.deal_get(caseID, new CALLBACK<JSONObject>() {
			@Override
			public void run(boolean isError, JSONObject result) {
				if (!isError) {
					CommonWebActivity.this.url = result.optString("url");
					WEB.load(webView, url);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (this.type == 1) {
			this.initData1();
		} else if (this.type == 2) {
			this.initData2();
		} else if (this.type == 3) {
			this.navigationBar().title("报价详情");
			this.initData3();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 is the repeat offer started from initData3; on result 2 this page sends CASE
		// and closes.
		if (requestCode == 20 && resultCode == 2) {
			MESSAGE.send("CASE", new Bundle());
			finish();
		}
	}

	void initData3() {
		this.navigationBar().rightNavButton("再次报价", new CALLBACK() {
			@Override
			public void run(boolean isError, Object result) {
				Intent intent = new Intent(CommonWebActivity.this,
						PriceUpdateActivity.class);
				intent.putExtra("caseID", caseID);
				intent.putExtra("type", 2);
				intent.putExtra("offerID", offerID);
				startActivityForResult(intent, 20);
			}
		});
		// offerID is read here, before the button can be tapped, so the repeat offer carries the
		// offer being shown.
		this.offerID = this.getIntent().getStringExtra("offerID");
		this.url = "http://server.example/api/estate/cases/" + this.caseID
				+ "/offers/" + this.offerID;
		WEB.load(this.webView, url);
	}
}
