/*
 * Shows the FAQ page in a WebView under a toolbar whose back image closes the screen. A progress
 * dialog is shown before the page starts loading. The WebViewClient's onPageFinished callback
 * dismisses it, so the dialog stays up for the whole load.
 */
package com.apps.just4laughs.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;

/**
 * Shows the FAQ page in a WebView, with a progress dialog until the page finishes.
 */
public class FAQWebViewActivity extends AppCompatActivity {
    /**
     * Kept as a field because the WebViewClient callback runs after onCreate has returned and must
     * reach the same dialog.
     */
    private ProgressDialogCustom progressDialogCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqweb);
        MyAppContext.setInstance("FAQWebViewActivity", this);

        Toolbar uiToolbar = findViewById(R.id.faqToolbar);
        ((TextView) uiToolbar.findViewById(R.id.toolbarTitle)).setText(getString(R.string.faq_title));
        uiToolbar.findViewById(R.id.toolbarBackImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressDialogCustom = new ProgressDialogCustom(this);
        // Shown before loadUrl so it covers the whole load; onPageFinished below is the only place
        // it is dismissed.
        progressDialogCustom.show();
        WebView webView = findViewById(R.id.faq_webview);
        // With a WebViewClient set, links open inside this WebView instead of being handed to
        // another app, and the client supplies the onPageFinished hook.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialogCustom.dismiss();
            }
        });
        // JavaScript is turned on so that scripts in the FAQ page run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://faq-host.example/app/faq.html");
    }
}
