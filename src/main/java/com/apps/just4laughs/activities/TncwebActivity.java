/*
 * Shows the terms and conditions page in a WebView below a toolbar that has a title and a back
 * arrow, and covers the load with a progress dialog. onCreate builds the dialog through
 * setProgressDialogView, shows it, and then starts loading the page. The inner MyWebViewClient
 * dismisses the dialog when a page finishes, and onDestroy dismisses it if it is still showing.
 * Any requested or finished URL that contains "success" closes the activity.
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

/**
 * This activity contains Terms web view.
 */
public class TncwebActivity extends AppCompatActivity {


    private Toolbar uiToolbar;
    private ImageView uiToolbarBack;
    private TextView uitv_toolbartitle;
    private String TAG = "TncwebActivity::";
    private String webviewUrl;
    private WebView webView;
    private Dialog customProgressDialog;
    private DebugLogManager logManager;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.termncondition_weblayout);
        logManager = DebugLogManager.getInstance();
        MyAppContext.setInstance("TncwebActivity", this);

        uiToolbar = findViewById(R.id.tncToolbar);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.tnc_title));

        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiToolbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The back arrow finishes the activity without setting a result.
                finish();
            }
        });
        // The dialog has to be built here, before the show call below, or customProgressDialog
        // would still be null there.
        setProgressDialogView();

        String device_lang = AppHelper.getInstance().getDevice_lang();
        // Showing a dialog on the window of an activity that is already finishing can fail, so the
        // show is skipped in that case.
        if (!isFinishing()) {
            customProgressDialog.show();
        }
        webviewUrl = "https://terms-host.example/app/terms-and-conditions.html";

        webView = findViewById(R.id.tnc_webview);

        // Both branches load the same URL, so the device language read above does not change which
        // page is loaded.
        if (device_lang != null && !device_lang.isEmpty()) {
            webView.loadUrl(webviewUrl);
        } else {
            webView.loadUrl(webviewUrl);
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

    }

    public void setProgressDialogView() {
        // Only the dialog theme depends on the platform level: MyDialogTheme below Lollipop, and
        // CustomDialogStyle from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            customProgressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            customProgressDialog = new ProgressDialog(this, R.style.CustomDialogStyle);
        }

        // Window features have to be requested before a dialog is first shown, and this runs
        // before onCreate calls show.
        customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        customProgressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        // Touches outside the dialog do not dismiss it, so the page stays covered until
        // onPageFinished or onDestroy dismisses it.
        customProgressDialog.setCanceledOnTouchOutside(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 200);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog window from outliving the activity when the page never
        // finished loading.
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private class MyWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logManager.logsForDebugging("shouldOvrideUrlLoading", "" + url);

            // This is a substring test, so a URL such as one ending in "/success" or carrying
            // "?status=success" closes the screen, and the method still returns false below.
            if (url.contains("success")) {
                finish();
            }
            // Returning false means the WebView loads the requested URL itself, so links tapped
            // in the page navigate.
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
            // The same test runs on finished pages, so a "success" URL that is reached by a
            // redirect or by the first load also closes the screen.
            if (url.contains("success")) {
                finish();
            }
            // Any exception thrown while dismissing the dialog is swallowed, so this callback
            // cannot crash the activity.
            try {
                if (customProgressDialog != null && customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception ignore) {

            }
        }
    }
}
