/*
 * Writes debug messages to Logcat at debug level under the caller's tag, through one lazily
 * created instance.
 */
package com.apps.just4laughs.utils;

import android.util.Log;

public class DebugLogManager {
    private static DebugLogManager instance;

    public static DebugLogManager getInstance() {
        if (instance == null) {
            instance = new DebugLogManager();
        }
        return instance;
    }

    public void logsForDebugging(String tag, String message) {
        Log.d(tag, message);
    }
}
