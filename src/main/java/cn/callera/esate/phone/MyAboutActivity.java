/*
 * Shows the about page: toasts the app version from APP.getVersion, then loads a fixed URL into
 * the layout's WebView through WEB.load.
 */
package cn.callera.esate.phone;

import android.os.Bundle;
import android.webkit.WebView;

import cn.callera.esate.R;
import cn.callera.esate.phone.uc.B8Activity;
import cn.vipapps.APP;
import cn.vipapps.DIALOG;
import cn.vipapps.WEB;

public class MyAboutActivity extends B8Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_about);

		DIALOG.toast("版本号：" + APP.getVersion());

		webView = (WebView) findViewById(R.id.webView);
		String url = "http://about.example/api/aboutus";
		WEB.load(webView, url);
	}

}
