package com.syrolin.caselaw.acts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "url" in a WebView, with the extra "header" as the title.
 */
@Keep
public class PrivacyPolicyWebView extends AppCompatActivity {
    WebView policyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_web_view);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("header"));
        policyWebView = (WebView) findViewById(R.id.policyWebView);
        policyWebView.setWebViewClient(new WebViewClient());
        policyWebView.loadUrl(intent.getStringExtra("url"));
    }
}
