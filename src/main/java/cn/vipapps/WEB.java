package cn.vipapps;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WEB {
    /**
     * Loads the url in the view, following its links there rather than in a browser.
     */
    public static void load(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
