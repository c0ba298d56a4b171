package com.apps.just4laughs.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application. Each screen registers itself here as it opens, so that code with no context of
 * its own reaches the screen that opened last, or the application when none has.
 */
public class MyAppContext extends Application {
    private static MyAppContext application;
    private static Context current;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        current = null;
    }

    public static void setInstance(String name, Context context) {
        DebugLogManager.getInstance().logsForDebugging("MyAppContext::", "setInstance " + name);
        current = context;
    }

    public static Context getInstance() {
        return current != null ? current : application;
    }
}
