/*
 * Shared helpers for the tests: starting the local API server on the port the app is set to call,
 * cutting the connection, and polling for asynchronous results. Every wait idles the main looper
 * on each pass, because replies from background threads are posted there and run only when it is
 * idled.
 */
package com.apps.just4laughs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * What the tests share: the API stand-in where the app looks for it, no connection, and waiting
 * for replies that come back on the main thread.
 */
final class TestSupport {
    /**
     * NUMBER_WITH_CODE is "44" joined with NUMBER, the key the server files codes under for "+44"
     * requests.
     */
    static final String NUMBER = "7700900123";
    static final String NUMBER_WITH_CODE = "447700900123";

    static ApiServer startServer() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The port comes from the app's api_base_url string, so the app's requests reach this
        // server.
        return new ApiServer(Uri.parse(context.getString(R.string.api_base_url)).getPort());
    }

    static void goOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as having no connection.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline, checked only after the condition fails, so a condition that is
        // already true never times out.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets background threads finish their requests between passes.
            Thread.sleep(20);
        }
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown or when it has no message.
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    static void waitForAlert() throws InterruptedException {
        waitFor(() -> alertMessage() != null);
    }
}
