package com.apps.just4laughs.helper;

import android.content.Context;
import android.os.Bundle;

import com.apps.just4laughs.utils.AppSharedPrefs;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Runs once sign-in has succeeded.
 */
public class UserAccountConfiguration {
    private final Context context;

    public UserAccountConfiguration(Context context) {
        this.context = context;
    }

    /**
     * Logs the registration with the user id that accountInit stored.
     */
    public void registerUser() {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", AppSharedPrefs.getInstance().getUserId());
        FirebaseAnalytics.getInstance(context).logEvent("register_user", bundle);
    }
}
