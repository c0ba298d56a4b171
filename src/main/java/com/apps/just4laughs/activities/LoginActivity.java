/*
 * Entry point for sign-in. A user whose state is REGISTERED skips straight to HomeActivity.
 * Otherwise the get-code button, when the device is online, saves the calling code and number in
 * AppSharedPrefs and posts them to the getOtp API. A success reply saves otherOptions and opens
 * OtpActivity. A failed reply shows the server's reason when one is given, or a generic error
 * otherwise.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen, where the app starts. It stores the calling code and the number, asks getOtp to
 * send the code, and opens OtpActivity with the other sign-in options of the reply. A registered
 * user goes straight home.
 */
public class LoginActivity extends AppCompatActivity {
    private String TAG = "LoginActivity::";

    private EditText uiet_callingcode, uiet_number;
    private DebugLogManager logManager;
    private ProgressDialogCustom progressDialogCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a registered user never sees this layout. finish takes
        // the screen off the back stack, and return skips the rest of the setup.
        if (AppHelper.getInstance().getUserState().equals(AppHelper.User_State.REGISTERED)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        logManager = DebugLogManager.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        MyAppContext.setInstance("LoginActivity", this);

        Toolbar uiToolbar = findViewById(R.id.loginToolbar);
        ((TextView) uiToolbar.findViewById(R.id.toolbarTitle)).setText(getString(R.string.login));
        uiToolbar.findViewById(R.id.toolbarBackImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        uiet_callingcode = findViewById(R.id.activity_login_et_callingcode);
        uiet_number = findViewById(R.id.activity_login_et_number);
        AppCompatButton uibtngetcode = findViewById(R.id.activity_login_btngetcode);
        uibtngetcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppHelper.getInstance().isInternetOn()) {
                    callGetOtp();
                } else {
                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Stores the typed calling code and number, then sends the request that OtpActivity sends
     * when it asks for the code again.
     */
    private void callGetOtp() {
        // Both values are stored before setMsisdnwithcountrycode is called and before the request
        // body below reads them back from AppSharedPrefs.
        AppSharedPrefs.getInstance().setCallingCode(uiet_callingcode.getText().toString());
        AppSharedPrefs.getInstance().setUserMsisdn(uiet_number.getText().toString());
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        // Shown here and dismissed at the start of both callbacks, so every outcome of the call
        // closes it.
        progressDialogCustom.show();

        JsonObject jsonObject = new JsonObject();
        // The number is sent as Base64 text; the calling code is sent as typed.
        jsonObject.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(AppSharedPrefs.getInstance().getUserMsisdn()));
        jsonObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCallingCode());
        jsonObject.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        jsonObject.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());

        // On Android, Retrofit's enqueue runs the call off the main thread and delivers onResponse
        // or onFailure back on it, so the callbacks can update the UI.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        logManager.logsForDebugging(TAG, "getOtpApi: - Request " + jsonObject.toString());
        apiInterface.getOtp(jsonObject).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialogCustom.dismiss();
                // body() is null for a non-2xx response, which then falls through to the generic
                // error branch.
                JsonObject resultObject = response.body();
                logManager.logsForDebugging(TAG, "getOtpApi: - Response Code" + response.code());

                // The status must be present and equal to success in any letter case. For example,
                // SUCCESS passes, while failed moves on to the reason check.
                if (resultObject != null && resultObject.has("status") && resultObject.get("status").getAsString().equalsIgnoreCase("success")) {
                    if (resultObject.has("otherOptions")) {
                        // Saved as its JSON text, which toString keeps in a parseable form.
                        AppSharedPrefs.getInstance().setOtherOptions(resultObject.get("otherOptions").toString());
                    }
                    // LoginActivity is not finished here, so pressing back in OtpActivity returns
                    // to this screen.
                    startActivity(new Intent(LoginActivity.this, OtpActivity.class));
                } else if (resultObject != null && resultObject.has("reason")) {
                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, resultObject.get("reason").getAsString());
                } else {
                    AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network errors, and errors thrown while the request is built or the reply is
                // parsed, end up here.
                progressDialogCustom.dismiss();
                AppHelper.getInstance().showAlertDialog(LoginActivity.this, getString(R.string.error_generic));
            }
        });
    }
}
