/*
 * Stand-in for a class of the bridano video-ad SDK (com.bridano.sdkandroid; not in the repository
 * and not served by any registry): shows the landing page's link in a web
 * view; the address comes in the extra "urlWebview".
 */
package com.bridano.sdkandroid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String url = getIntent().getStringExtra("urlWebview");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
