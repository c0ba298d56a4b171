/*
 * Shows an about page in a WebView, with a progress dialog while it loads. onCreate builds the
 * dialog through setProgressDialogView, shows it unless the activity is finishing, and then loads
 * the page, adding the device language as a lang query parameter when one is set. The inner
 * WebViewClient closes the screen when a URL containing "success" is followed or finishes loading,
 * and it dismisses the dialog after each page finishes. onDestroy also dismisses the dialog if it
 * is still showing.
 */
package com.apps.just4laughs.activities;

import android.app.Activity;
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

import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;

public class AboutUsActivity extends Activity {
	private String TAG = "AboutUsActivity::";
	private WebView webView;
	private String webviewUrl;
	private Toolbar uiToolbar;
	private TextView uitv_toolbartitle;
	private ImageView uiToolbarBack;
	private DebugLogManager logManager;
	private Dialog customProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_layout);

		logManager = DebugLogManager.getInstance();
		MyAppContext.setInstance("AboutUsActivity", AboutUsActivity.this);

		// This must run before the show call below, because customProgressDialog stays null until
		// setProgressDialogView assigns it.
		setProgressDialogView();

		String languagecode = AppHelper.getInstance().getDevice_lang();

		// Skips showing the dialog when the activity is already finishing, since its window may be
		// going away.
		if (!AboutUsActivity.this.isFinishing()) {
			customProgressDialog.show();
		}

		webviewUrl = "https://aboutpage.example/aboutus.php";

		webView = findViewById(R.id.aboutus_webview);
		// For example, language code "fr" appends "?lang=fr" to the base URL, while a null or
		// empty code loads the base URL unchanged.
		if (languagecode != null && !languagecode.isEmpty()) {
			webView.loadUrl(webviewUrl + "?lang=" + languagecode);
		} else {
			webView.loadUrl(webviewUrl);
		}
		// onPageFinished in this client is the only place, apart from onDestroy, that dismisses
		// the dialog shown above.
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);

		uiToolbar = findViewById(R.id.aboutusToolbar);
		uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
		uitv_toolbartitle.setText(getString(R.string.aboutus));
		uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
		uiToolbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates and configures the dialog but does not show it. The dialog style depends on the
	 * device's API level.
	 */
	public void setProgressDialogView() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {// this dialog will work for device having sdk version less than lollipop
			customProgressDialog = new ProgressDialog(this,
					R.style.MyDialogTheme);
		} else {
			customProgressDialog = new ProgressDialog(this,
					R.style.CustomDialogStyle);
		}

		customProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		customProgressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		customProgressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
		customProgressDialog.setCanceledOnTouchOutside(false);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// nothing to do after the delay
			}
		}, 200L);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, so it is not left attached to the destroyed
		// activity's window.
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
			// Returning false lets the WebView follow the link itself. A link whose URL contains
			// "success" closes the screen instead.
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
			logManager.logsForDebugging(" onPageFinished =" + webView.getTitle(),
					" url=" + url);
			// This repeats the check on followed links for the page that finished loading, which
			// also covers the first load.
			if (url.contains("success")) {
				finish();
			}
			// Any exception thrown while dismissing is ignored. This step still runs when finish
			// was just called above.
			try {
				if (customProgressDialog != null
						&& customProgressDialog.isShowing()) {

					customProgressDialog.dismiss();

				}
			} catch (final Exception e) {
			}

		}
	}
}
