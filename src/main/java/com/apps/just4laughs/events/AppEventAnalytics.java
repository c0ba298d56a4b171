/*
 * Sends the app's named events to Firebase through one shared instance. Each public method fixes
 * an event name and its parameter keys, then hands them to logEvent. logEvent packs them into a
 * Bundle that always carries a source entry.
 */
package com.apps.just4laughs.events;

import android.os.Bundle;

import com.apps.just4laughs.utils.MyAppContext;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's own events, each handed to FirebaseAnalytics with its values and its source.
 */
public class AppEventAnalytics {
    private static AppEventAnalytics instance;
    private final String source;

    /**
     * Protected, so a subclass can supply a different source.
     */
    protected AppEventAnalytics(String source) {
        this.source = source;
    }

    public static AppEventAnalytics getInstance() {
        if (instance == null) {
            // Created on first use; the shared instance tags every event with the source app.
            instance = new AppEventAnalytics("app");
        }
        return instance;
    }

    public void echoTest(String type, String name) {
        logEvent("echo_test", "type", type, "name", name);
    }

    public void echoClose(String type, String name) {
        logEvent("echo_close", "type", type, "name", name);
    }

    public void resendOtp() {
        logEvent("resend_otp");
    }

    public void apiFailure(String api, String reason) {
        logEvent("api_failure", "api", api, "reason", reason);
    }

    public void verifyOtpClick(String otp) {
        logEvent("verify_otp_click", "otp", otp);
    }

    /**
     * keysAndValues alternate: a key, then its value.
     */
    private void logEvent(String event, String... keysAndValues) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        // Reads the strings two at a time as key and value. A trailing key with no value is
        // dropped; for example, three strings give one pair.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The FirebaseAnalytics instance is looked up for each event, using whatever context
        // MyAppContext holds at that moment.
        FirebaseAnalytics.getInstance(MyAppContext.getInstance()).logEvent(event, bundle);
    }
}
