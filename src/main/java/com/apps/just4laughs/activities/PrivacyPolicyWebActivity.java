/*
 * Shows the privacy policy page in a WebView, with a progress dialog that stays up until a page
 * finishes loading. onCreate wires the toolbar back button, builds the dialog through
 * setProgressDialogView and shows it, then loads the page and installs MyWebViewClient. That
 * client closes the dialog when a page finishes and ends the screen when a loaded URL contains
 * "success".
 */
package com.apps.just4laughs.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class PrivacyPolicyWebActivity extends AppCompatActivity {
    private Dialog customProgressDialog;
    private Toolbar uiToolbar;
    private ImageView uiToolbarBack;
    private TextView uitv_toolbartitle;
    private WebView webView;
    private DebugLogManager logManager;
    private String TAG = "PrivacyPolicyWebActivity::";
    private String webviewUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppolicyweb);
        logManager = DebugLogManager.getInstance();
        MyAppContext.setInstance("PrivacyPolicyWebActivity", this);


        uiToolbar = findViewById(R.id.ppolicyToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.privacy_policy_text));

        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);

        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the show call below, which would otherwise find customProgressDialog
        // null.
        setProgressDialogView();
        String device_lang = AppHelper.getInstance().getDevice_lang();

        if (!isFinishing())
            customProgressDialog.show();

        webviewUrl = "https://policy-host.example/app/privacy-policy.html";

        webView = findViewById(R.id.ppolicy_webview);
        if (null != device_lang && !device_lang.isEmpty()) {
            webView.loadUrl(webviewUrl);
        } else {
            webView.loadUrl(webviewUrl);
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    public void setProgressDialogView() {
        // The dialog style depends on the API level: below 21 it uses MyDialogTheme, otherwise
        // CustomDialogStyle.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);
        }
        // Window features have to be requested before the dialog's content is created, so this
        // comes right after construction.
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customProgressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // A touch outside does not close it; only onPageFinished or onDestroy does.
        customProgressDialog.setCanceledOnTouchOutside(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            logManager.logsForDebugging("shouldOvrideUrlLoading", "" + url);

            // A match anywhere in the URL counts, for example in a path or query. Returning false
            // lets the WebView load the URL itself.
            if (url.contains("success")) {
                finish();
            }

            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logManager.logsForDebugging("page started", " ");
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            logManager.logsForDebugging(" onPageFinished =" + webView.getTitle(), " url=" + url);
            // Repeats the check for loads that never pass through shouldOverrideUrlLoading, such
            // as the page started by loadUrl.
            if (url.contains("success")) {
                finish();
            }
            // Any exception while dismissing is ignored, so page completion never crashes the
            // screen.
            try {
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the page never finished, so the window is
        // released with the activity.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
