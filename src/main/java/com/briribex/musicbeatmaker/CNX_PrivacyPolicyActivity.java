/*
 * A single WebView that loads the policy page from the privacy_link string.
 */
package com.briribex.musicbeatmaker;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the privacy policy page at privacy_link; links open inside the page.
 */
public class CNX_PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cnx_activity_privacy_policy);
        webView = findViewById(R.id.webview);
        // Without a client, links would open in an outside browser; the default client keeps them
        // in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.privacy_link));
    }
}
