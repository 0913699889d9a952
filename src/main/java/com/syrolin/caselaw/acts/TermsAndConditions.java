/*
 * A single screen whose onCreate sets the title and loads the fixed terms address into its
 * WebView.
 */
package com.syrolin.caselaw.acts;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the terms page from the server in a WebView.
 */
@Keep
public class TermsAndConditions extends AppCompatActivity {
    WebView termsWebView;
    String url = "https://legalportal.example/lawyer_terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        setTitle("Terms and Conditions");
        termsWebView = (WebView) findViewById(R.id.termsWebView);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser app.
        termsWebView.setWebViewClient(new WebViewClient());
        termsWebView.loadUrl(url);
    }
}
