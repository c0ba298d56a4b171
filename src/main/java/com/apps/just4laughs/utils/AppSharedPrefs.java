/*
 * Stores every value as a string in the private preferences file just4laughs_prefs, through one
 * lazily created instance whose setters and getters all go through the private get and put
 * helpers. The file is looked up again on each call through the context that MyAppContext hands
 * out, and every context of the app shares the same named file. The combined number is built from
 * values stored earlier, so setCallingCode and setUserMsisdn must run before
 * setMsisdnwithcountrycode.
 */
package com.apps.just4laughs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings, in one preferences file. The login screen stores the number, the calling
 * code and the other sign-in options under KEY_MSISDN, KEY_CALLING_CODE and KEY_OTHER_OPTIONS.
 * Every getter returns "" when nothing is stored.
 */
public class AppSharedPrefs {
    /**
     * Renaming the file or any key makes values already saved under the old name unreachable.
     */
    public static final String PREFS_NAME = "just4laughs_prefs";
    public static final String KEY_MSISDN = "user_msisdn";
    public static final String KEY_CALLING_CODE = "calling_code";
    public static final String KEY_OTHER_OPTIONS = "other_options";
    public static final String KEY_MSISDN_WITH_COUNTRY_CODE = "msisdn_with_country_code";
    public static final String KEY_OTP_VENDOR = "otp_vendor";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_STATE = "user_state";
    public static final String KEY_APP_CONFIGURATION = "app_configuration";
    public static final String KEY_REFER_APP_MESSAGES = "refer_app_messages";

    private static AppSharedPrefs instance;

    public static AppSharedPrefs getInstance() {
        if (instance == null) {
            instance = new AppSharedPrefs();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return MyAppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return prefs().getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a put already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public void setUserMsisdn(String msisdn) {
        put(KEY_MSISDN, msisdn);
    }

    public String getUserMsisdn() {
        return get(KEY_MSISDN);
    }

    public void setCallingCode(String callingCode) {
        put(KEY_CALLING_CODE, callingCode);
    }

    public String getCallingCode() {
        return get(KEY_CALLING_CODE);
    }

    public void setOtherOptions(String otherOptions) {
        put(KEY_OTHER_OPTIONS, otherOptions);
    }

    /**
     * A JSON array of strings, such as ["voiceOTP"].
     */
    public String getOtherOptions() {
        return get(KEY_OTHER_OPTIONS);
    }

    /**
     * Stores the calling code followed by the number, for example "+44" and "7700900123" give
     * "+447700900123".
     */
    public void setMsisdnwithcountrycode() {
        // A missing code or number contributes "", so with no calling code stored the result is
        // the bare number.
        put(KEY_MSISDN_WITH_COUNTRY_CODE, getCallingCode() + getUserMsisdn());
    }

    public String getMsisdnwithcountrycode() {
        return get(KEY_MSISDN_WITH_COUNTRY_CODE);
    }

    public void setOtpVendor(String otpVendor) {
        put(KEY_OTP_VENDOR, otpVendor);
    }

    public String getOtpVendor() {
        return get(KEY_OTP_VENDOR);
    }

    public void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    public String getUserId() {
        return get(KEY_USER_ID);
    }

    public void setUserState(String userState) {
        put(KEY_USER_STATE, userState);
    }

    public String getUserState() {
        return get(KEY_USER_STATE);
    }

    public void setAppConfiguration(String appConfiguration) {
        put(KEY_APP_CONFIGURATION, appConfiguration);
    }

    public void setReferAppMessages(String referAppMessages) {
        put(KEY_REFER_APP_MESSAGES, referAppMessages);
    }

    public String getReferAppMessages() {
        return get(KEY_REFER_APP_MESSAGES);
    }
}
