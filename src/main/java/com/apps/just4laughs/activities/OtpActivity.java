/*
 * Collects a one-time code from the user and trades it with the server for a registered account,
 * then opens the home screen. onCreate sets up the views and listeners. onStart goes straight home
 * if the user is already registered, and starts a 30-second countdown that ends by swapping the
 * timer text for a resend link. Resend and the voice-code button both build a request in
 * callGetOtp and send it asynchronously in hitGetOtpApi. The verify button turns on once the field
 * holds four or more characters and goes through callAccountInitOtp and hitAccountInitOtpApi,
 * whose success stores the returned user id and app data before registering the user. Both
 * requests share one progress dialog, shown before sending and closed at the top of every
 * callback.
 */
package com.apps.just4laughs.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.apps.just4laughs.R;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.helper.ContactManager;
import com.apps.just4laughs.helper.UserAccountConfiguration;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Appconfigurations;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.ReferAppMessages;
import com.apps.just4laughs.models.Voices;
import com.apps.just4laughs.utils.ApiClient;
import com.apps.just4laughs.utils.ApiInterface;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.apps.just4laughs.utils.ProgressDialogCustom;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpActivity extends AppCompatActivity {
    private String TAG = "OtpActivity::";

    private TextView uitv_toolbartitle, uitv_otpsentto, uitv_otptnc;
    private EditText uiet_otp;
    private AppCompatButton uibtnverify, uibtnotponcall;
    private TextView uitv_resendotp;
    private TextView uitvcalltimer;
    private String msisdn;
    private ImageView uiToolbarBack;
    private Toolbar uiToolbar;
    private Snackbar snackBar;
    /**
     * The single countdown made by startCallTimer. It is null until onStart first runs, and
     * onDestroy cancels it so no tick or finish callback reaches the views after the screen is
     * gone.
     */
    private CountDownTimer callOTPtimer;
    private DebugLogManager logManager;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    private JustForLaughsData justForLaughsData;
    private Gson gson;
    /**
     * Shared by both network calls: showProgressDialog opens it before a request, and dismiss
     * closes it in every response and failure callback.
     */
    private ProgressDialogCustom progressDialogCustom;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        progressDialogCustom = new ProgressDialogCustom(this);
        MyAppContext.setInstance("OtpActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());
        justForLaughsData = JustForLaughsData.instance();
        gson = new Gson();
        // Runs last, so the analytics objects, Gson and dialog that the listeners use are ready
        // before any listener can fire.
        uiInitialize();
    }

    private void uiInitialize() {
        uiToolbar = findViewById(R.id.otpToolbar);
        uitv_otpsentto = findViewById(R.id.activity_otp_tvsent_to_no);
        uitv_toolbartitle = uiToolbar.findViewById(R.id.toolbarTitle);
        uitv_toolbartitle.setText(getString(R.string.login));
        uiToolbarBack = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiet_otp = findViewById(R.id.activity_otpEt_code);
        uibtnverify = findViewById(R.id.activity_otp_btnverify);
        uibtnotponcall = findViewById(R.id.activity_otp_callotp);
        // Hidden by default; the options check below shows it only when the stored list names the
        // voice option.
        uibtnotponcall.setVisibility(View.GONE);
        // Verify starts with no listener. The text watcher's hasOnClickListeners check depends on
        // this, so that the first qualifying input attaches one.
        uibtnverify.setOnClickListener(null);
        uitvcalltimer = findViewById(R.id.activity_otp_callotptimer);
        uitv_resendotp = findViewById(R.id.activity_otp_resendotp);
        uitv_otpsentto.setText(getString(R.string.otp_sent_to, AppSharedPrefs.getInstance().getUserMsisdn()));
        uitv_otptnc = findViewById(R.id.activityotptv_tnc);
        // LinkMovementMethod makes any links in the terms text respond to taps.
        uitv_otptnc.setMovementMethod(LinkMovementMethod.getInstance());

        // The anonymous TypeToken subclass captures the generic type, so Gson builds an
        // ArrayList<String> instead of raw objects. For example, a stored value of ["voiceOTP"]
        // gives a one-element list and shows the voice button.
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();

        // A null result, meaning no stored options, is handled by the null check below.
        ArrayList<String> optionList = new Gson().fromJson(AppSharedPrefs.getInstance().getOtherOptions(), type);

        if (optionList != null && optionList.size() > 0) {

            // The match is exact and case-sensitive. Other entries are ignored, and a duplicate
            // "voiceOTP" just sets the button visible again.
            for (int i = 0; i < optionList.size(); i++) {
                if (optionList.get(i).equals("voiceOTP")) {
                    uibtnotponcall.setVisibility(View.VISIBLE);
                }
            }
        }

        // Dims verify to 0.3 alpha before any listener exists, so the button looks inactive until
        // four characters are typed.
        disableVerifybtn();
        setClickListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A registered user is sent home at once, and finishAffinity closes this screen. The timer
        // started on the next line is then cancelled by onDestroy.
        if (AppHelper.getInstance().getUserState().equals(AppHelper.User_State.REGISTERED)) {
            openHomeScreen();
        }
        // Runs on every onStart, so coming back from the background restarts the full 30 seconds.
        startCallTimer();
    }

    private void setClickListeners() {
        uiet_otp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // More than 3 characters enables verify, so "1234" enables it and deleting back to
                // "123" removes the listener again. enableVerifybtn runs only while verify has no
                // listener, so the keyboard hides once per enabling.
                if (editable.toString().length() > 3) {
                    if (!uibtnverify.hasOnClickListeners()) {
                        enableVerifybtn();
                    }
                } else {
                    disableVerifybtn();
                }
            }
        });

        uiToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        uibtnotponcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the request because callGetOtp reads getOtpVendor into the body.
                // The later account-init request sends the same stored value.
                AppSharedPrefs.getInstance().setOtpVendor("voiceOTP");
                if (AppHelper.getInstance().isInternetOn()) {
                    // The timer restarts as soon as the request is queued, whatever the server
                    // later answers.
                    callGetOtp();
                    startCallTimer();
                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.no_internet_connection));
                }
            }
        });

        uitv_resendotp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the resend link and shows the countdown text again. The timer's onFinish
                // swaps them back after 30 seconds.
                uitvcalltimer.setVisibility(View.VISIBLE);
                uitv_resendotp.setVisibility(View.GONE);
                // Both analytics events are recorded before the connectivity check, so an offline
                // tap is still counted.
                appEventAnalytics.resendOtp();
                tPartyAnalytics.resendOtp();
                if (AppHelper.getInstance().isInternetOn()) {
                    callGetOtp();
                    startCallTimer();
                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Clearing the listener makes hasOnClickListeners false, so the next input of four or more
     * characters reattaches it through enableVerifybtn.
     */
    private void disableVerifybtn() {
        uibtnverify.setAlpha(0.3f);
        uibtnverify.setOnClickListener(null);
    }

    private void startCallTimer() {

        // Each call cancels the running timer, then makes a new one and replaces the callOTPtimer
        // reference, so only one countdown ticks.
        cancelOTPTimer();
        // Runs for 30000 ms in total and ticks every 1000 ms.
        callOTPtimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 29987 ms gives 29 and shows " (00:29)", while 7400
                // ms gives 7, which the else branch pads to " (00:07)".
                long seconds = millisUntilFinished / 1000;
                if (seconds >= 10) {
                    uitvcalltimer.setText(" (00:" + seconds + ")");
                } else {
                    uitvcalltimer.setText(" (00:0" + seconds + ")");
                }
            }

            public void onFinish() {
                uitvcalltimer.setVisibility(View.GONE);
                uitv_resendotp.setVisibility(View.VISIBLE);

            }
        }.start();
    }

    private void cancelOTPTimer() {
        if (callOTPtimer != null) {
            callOTPtimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelOTPTimer();
    }

    private void callGetOtp() {
        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        AppSharedPrefs.getInstance().setMsisdnwithcountrycode();
        String msisdn = AppSharedPrefs.getInstance().getUserMsisdn();
        // The number is sent Base64-encoded through AppHelper. The calling code goes as stored,
        // with any "+", unlike the account-init request, which strips it.
        jsonObject.addProperty("msisdn", AppHelper.getInstance().convertStringtoBase64(msisdn));
        jsonObject.addProperty("cc_code", AppSharedPrefs.getInstance().getCallingCode());
        jsonObject.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        jsonObject.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());

        hitGetOtpApi(jsonObject);
    }

    /**
     * Builds a Retrofit service on every call and enqueues the request. On Android, Retrofit
     * delivers the callbacks on the main thread, so they can touch views and dialogs directly.
     */
    private void hitGetOtpApi(JsonObject jsonObject) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> sign_in = apiInterface.getOtp(jsonObject);
        logManager.logsForDebugging(TAG, "getOtpApi: - Request " + jsonObject.toString());
        sign_in.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Closes the dialog before any branching, so it is closed on every outcome,
                // including an error status.
                dismiss();
                logManager.logsForDebugging(TAG, "getOtpApi: - Response Code" + response.code());
                // Retrofit gives a null body for a non-2xx response. The status then stays "" and
                // the failure branch shows the generic message.
                JsonObject resultObject = response.body();
                String status = "";

                if (response != null && resultObject != null) {
                    logManager.logsForDebugging(TAG, "getOtpApi: - Response " + response.body().toString());
                }

                if (resultObject != null && resultObject.has("status")) {
                    status = resultObject.get("status").getAsString();
                }

                // The status match ignores case. A missing status counts as failure.
                if (status.equalsIgnoreCase("success")) {
                    mFirebaseAnalytics.logEvent("getotp_success", null);
                } else {
                    String errorMessage = getString(R.string.error_generic);

                    // A server-supplied reason replaces the generic text in the alert and in both
                    // failure analytics calls.
                    if (resultObject != null && resultObject.has("reason")) {
                        errorMessage = resultObject.get("reason").getAsString();
                    }
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, errorMessage);
                    mFirebaseAnalytics.logEvent("getotp_failed", null);
                    appEventAnalytics.apiFailure("getOtp: ", errorMessage);
                    tPartyAnalytics.apiFailure("getOtp: ", errorMessage);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // Network or conversion failure: the dialog closes, the exception message goes to
                // analytics, and the user sees only the generic error.
                dismiss();
                appEventAnalytics.apiFailure("getOtp : ", t.getMessage());
                tPartyAnalytics.apiFailure("getOtp : ", t.getMessage());
                mFirebaseAnalytics.logEvent("getotp_failed", null);
                AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * Hides the keyboard, restores full opacity and attaches the click handler. The handler reads
     * the field when clicked, so edits made after enabling are the ones sent.
     */
    private void enableVerifybtn() {
        AppHelper.getInstance().hideKeyboard(this);
        uibtnverify.setAlpha(1f);
        uibtnverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entered code itself is passed to both analytics trackers.
                appEventAnalytics.verifyOtpClick(uiet_otp.getText().toString());
                tPartyAnalytics.verifyOtpClick(uiet_otp.getText().toString());
                if (AppHelper.getInstance().isInternetOn()) {
                    callAccountInitOtp();
                } else {
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.no_internet_connection));
                }
            }
        });
    }

    private void callAccountInitOtp() {
        String countryCode = AppSharedPrefs.getInstance().getCallingCode();

        // replace removes every "+" in the code, so "+44" becomes "44".
        if (countryCode.contains("+")) {
            countryCode = countryCode.replace("+", "");
        }

        // Uses getMsisdnwithcountrycode, whereas the get-OTP request reads getUserMsisdn.
        String msisdn = AppSharedPrefs.getInstance().getMsisdnwithcountrycode();

        String encodedNumber = AppHelper.getInstance().convertStringtoBase64(msisdn);

        showProgressDialog();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("msisdn", encodedNumber);
        jsonObject.addProperty("calling_code", countryCode);
        jsonObject.addProperty("device_name", AppHelper.getInstance().getDeviceInfo());
        jsonObject.addProperty("otpVendor", AppSharedPrefs.getInstance().getOtpVendor());
        // Sent as raw text. It is at least four characters long, because verify has a listener
        // only at that length.
        jsonObject.addProperty("otp", uiet_otp.getText().toString());

        hitAccountInitOtpApi(jsonObject);
    }

    private void hitAccountInitOtpApi(JsonObject jsonObject) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        Call<JsonObject> sign_in = apiInterface.accountInit(jsonObject);
        logManager.logsForDebugging(TAG, "accountInitApi: - Request " + jsonObject.toString());
        sign_in.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                dismiss();
                // A non-2xx code skips all parsing and shows the generic error.
                if (response.isSuccessful()) {
                    logManager.logsForDebugging(TAG, "accountInitApi: - Response Code" + response.code());
                    JsonObject resultObject = response.body();
                    String status = "";

                    if (response != null && resultObject != null) {
                        logManager.logsForDebugging(TAG, "accountInitApi: - Response " + response.body().toString());

                        // The user id is saved before the status is checked, so a body that
                        // carries one stores it even when the status is not "success".
                        if (resultObject.has("userId")) {
                            String userId = resultObject.get("userId").getAsString();

                            if (userId != null) {
                                AppSharedPrefs.getInstance().setUserId(userId);
                            }
                        }

                        if (resultObject.has("appData")) {
                            JsonObject appData = resultObject.getAsJsonObject("appData");

                            if (appData != null) {
                                // Each array element is parsed into its model and handed to the
                                // shared data store one at a time. An empty array stores nothing.
                                if (appData.has("calloVoices")) {
                                    JsonArray jsonArray = appData.get("calloVoices").getAsJsonArray();

                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Voices voices = gson.fromJson(jsonArray.get(i).toString(), Voices.class);
                                        justForLaughsData.setVoices(voices);
                                    }
                                }

                                if (appData.has("calloAmbiences")) {
                                    JsonArray jsonArray = appData.get("calloAmbiences").getAsJsonArray();

                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Ambiences ambiences = gson.fromJson(jsonArray.get(i).toString(), Ambiences.class);
                                        justForLaughsData.setAmbiences(ambiences);
                                    }
                                }

                                if (appData.has("calloVoiceEmoticons")) {
                                    JsonArray jsonArray = appData.get("calloVoiceEmoticons").getAsJsonArray();

                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        Emoticon emoticon = gson.fromJson(jsonArray.get(i).toString(), Emoticon.class);
                                        justForLaughsData.setEmoticon(emoticon);
                                    }
                                }

                                // Goes through the model and back to JSON, so only the fields the
                                // model maps are kept in prefs. Gson drops unknown keys when
                                // parsing.
                                if (appData.has("app_configurations")) {
                                    JsonObject appConfigurations = appData.get("app_configurations").getAsJsonObject();
                                    Appconfigurations mAppconfigurations = gson.fromJson(appConfigurations.toString(), Appconfigurations.class);
                                    AppSharedPrefs.getInstance().setAppConfiguration(new Gson().toJson(mAppconfigurations));
                                }


                                if (appData.has("refer_app_messages")) {
                                    JsonObject referAppMessages = appData.get("refer_app_messages").getAsJsonObject();
                                    ReferAppMessages mReferAppMessages = gson.fromJson(referAppMessages.toString(), ReferAppMessages.class);
                                    AppSharedPrefs.getInstance().setReferAppMessages(new Gson().toJson(mReferAppMessages));
                                }
                            }
                        }

                        // Read only after all app data has been stored.
                        if (resultObject.has("status")) {
                            status = resultObject.get("status").getAsString();
                        }

                        // Setting REGISTERED is what makes onStart skip this screen next time.
                        // registerUser runs before the home screen opens.
                        if (status.equalsIgnoreCase("success")) {
                            mFirebaseAnalytics.logEvent("account_init_success", null);
                            AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
                            UserAccountConfiguration userAccountConfiguration = new UserAccountConfiguration(OtpActivity.this);
                            userAccountConfiguration.registerUser();
                            openHomeScreen();
                        } else {
                            mFirebaseAnalytics.logEvent("account_init_failed", null);
                            if (resultObject.has("reason")) {
                                String errorMessage = resultObject.get("reason").getAsString();
                                AppHelper.getInstance().showAlertDialog(OtpActivity.this, errorMessage);
                            } else {
                                AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
                            }
                        }
                    }
                } else {
                    mFirebaseAnalytics.logEvent("account_init_failed", null);
                    AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                dismiss();
                mFirebaseAnalytics.logEvent("account_init_failed", null);
                appEventAnalytics.apiFailure("accountInit : ", t.getMessage());
                tPartyAnalytics.apiFailure("accountInit : ", t.getMessage());
                AppHelper.getInstance().showAlertDialog(OtpActivity.this, getString(R.string.error_generic));
            }
        });
    }

    /**
     * finishAffinity closes this activity and those below it in the task, so Back from home does
     * not come back here.
     */
    public void openHomeScreen() {
        startActivity(new Intent(this, HomeActivity.class));
        finishAffinity();
    }

    public void showProgressDialog() {
        // Skipped while finishing, since showing a dialog on a closing activity can fail.
        if (!isFinishing() && progressDialogCustom != null) {
            logManager.logsForDebugging(TAG, "showProgressDialog()");
            progressDialogCustom.show();

        }
    }

    public void dismiss() {
        // Same guard as showProgressDialog. If the activity is already finishing, the dialog is
        // left as it is.
        if (!isFinishing()) {
            if (progressDialogCustom != null) {
                progressDialogCustom.dismiss();
            }
        }
    }

    /**
     * AsyncTask.execute runs the Runnable on a background executor, keeping contact reading off
     * the main thread. Contacts are read only when the manager's list is empty.
     */
    private void readContacts() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logManager.logsForDebugging(TAG, "Read contact from OTP");
                // Contact manager task
                if (ContactManager.getInstance().getAllContact().size() == 0) {
                    ContactManager.getInstance().readContacts();
                }
            }
        });
    }

}
