/*
 * Builds a WebView in code rather than from a layout, keeps navigation inside it with a plain
 * WebViewClient, and loads the caller's URL with JavaScript on.
 */
package com.velbedor.mud;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the URL in the intent extra "data" in a full-screen WebView.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Without a client set, a followed link would be handed to an outside browser instead of
        // staying in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("data"));
    }
}
