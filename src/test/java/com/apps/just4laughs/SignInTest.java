/*
 * Walks sign-in from the launcher intent through the login screen and the code screen into home,
 * against the local API server, and checks each failure the screens report. Codes are read back
 * from the server by number with calling code, so a test can verify with the code just issued or
 * with a wrong one. The code screen is reached in two ways: a real code request from the login
 * screen, or stored preferences alone, which issue no code and let a test choose which extra
 * options the screen offers. Replies arrive off the main thread, so most steps wait by idling the
 * main looper.
 */
package com.apps.just4laughs;

import static com.apps.just4laughs.TestSupport.NUMBER;
import static com.apps.just4laughs.TestSupport.NUMBER_WITH_CODE;
import static com.apps.just4laughs.TestSupport.alertMessage;
import static com.apps.just4laughs.TestSupport.waitFor;
import static com.apps.just4laughs.TestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.activities.LoginActivity;
import com.apps.just4laughs.activities.OtpActivity;
import com.apps.just4laughs.activities.PrivacyPolicyWebActivity;
import com.apps.just4laughs.activities.TncwebActivity;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * A new server per test, so no code issued in one test is seen by another.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Starts the app as the launcher does.
     */
    private Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the assert checks that login is the
        // entry screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Building with that intent mirrors a start from the launcher rather than an explicit
        // start of the class.
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private void askForCode(Activity login, String callingCode, String number) {
        ((EditText) login.findViewById(R.id.activity_login_et_callingcode)).setText(callingCode);
        ((EditText) login.findViewById(R.id.activity_login_et_number)).setText(number);
        login.findViewById(R.id.activity_login_btngetcode).performClick();
    }

    /**
     * Signs in from the launcher up to the code screen that the login screen opens.
     */
    private OtpActivity openCodeScreen() throws Exception {
        Activity login = launch();
        askForCode(login, "+44", NUMBER);
        // The code request goes over HTTP and the next screen is started only after its reply is
        // handled, so wait for it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(OtpActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent passes on any extras the login screen put on it.
        return Robolectric.buildActivity(OtpActivity.class, intent).setup().get();
    }

    /**
     * Opens the code screen on what the login screen stores, without asking for a code.
     */
    private OtpActivity openCodeScreen(String number, String otherOptions) {
        // These are the values the code screen reads; no request is made, so the server holds no
        // code for the number.
        AppSharedPrefs.getInstance().setCallingCode("+44");
        AppSharedPrefs.getInstance().setUserMsisdn(number);
        // otherOptions is a JSON array as text: "[]" offers nothing extra, while "[\"voiceOTP\"]"
        // offers the voice-call button.
        AppSharedPrefs.getInstance().setOtherOptions(otherOptions);
        return Robolectric.buildActivity(OtpActivity.class).setup().get();
    }

    private void verify(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.activity_otpEt_code)).setText(code);
        activity.findViewById(R.id.activity_otp_btnverify).performClick();
    }

    @Test
    public void signingInFromTheLauncherOpensHomeAndFetchesTheSounds() throws Exception {
        OtpActivity activity = openCodeScreen();
        // The screen shows the number as typed, without its calling code.
        assertEquals("Code sent to " + NUMBER, ((TextView) activity.findViewById(R.id.activity_otp_tvsent_to_no)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_otp_callotp).getVisibility());

        // Codes are keyed by digits with the calling code, so "+44" and NUMBER give
        // NUMBER_WITH_CODE. A matching code is removed from the server once used, and the reply
        // carries the new user id.
        verify(activity, server.codeFor(NUMBER_WITH_CODE));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(AppHelper.User_State.REGISTERED, AppHelper.getInstance().getUserState());
        assertNotNull(AppSharedPrefs.getInstance().getUserId());
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Home loads its list after setup; idling runs that work before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = homeActivity.findViewById(R.id.fragment_backDashBoardRv_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Rain", ((TextView) grid.getChildAt(0).findViewById(R.id.ambience_name)).getText().toString());
        File sounds = new File(homeActivity.getFilesDir(), ".just4laughs/Sounds");
        // The sound files download in the background from the server's /media/ path, so wait until
        // all six are on disk.
        waitFor(() -> sounds.list().length == 6);
        // File.list gives no order, so the names are sorted before comparing.
        assertEquals(Arrays.asList("boo.wav", "clap.wav", "laugh.wav", "rain.wav", "stadium.wav", "traffic.wav"), Arrays.stream(sounds.list()).sorted().collect(Collectors.toList()));
    }

    @Test
    public void theLoginScreenShowsWhyNoCodeWasSentAndStays() throws Exception {
        Activity login = launch();
        // "+44" and "12345" join to seven digits, fewer than the server's eight, so it answers
        // with a failure carrying this reason.
        askForCode(login, "+44", "12345");
        waitForAlert();
        assertEquals("The number is not valid", alertMessage());

        // Empty fields send no number at all; the server answers 400, which the screen shows as
        // its generic error.
        askForCode(login, "", "");
        // The earlier alert stays the latest until a new one shows, so wait for the message to
        // change rather than for any alert.
        waitFor(() -> !"The number is not valid".equals(alertMessage()));
        assertEquals(login.getString(R.string.error_generic), alertMessage());

        TestSupport.goOffline();
        askForCode(login, "+44", NUMBER);
        // Offline, the alert is there as soon as the click returns, and the server holds no code
        // for the number, so no request got through.
        assertEquals(login.getString(R.string.no_internet_connection), alertMessage());
        assertNull(server.codeFor(NUMBER_WITH_CODE));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeShowsTheServersReason() throws Exception {
        OtpActivity activity = openCodeScreen();
        // Appending a digit makes five characters, which can never equal a four-digit code.
        verify(activity, server.codeFor(NUMBER_WITH_CODE) + "9");
        waitForAlert();
        assertEquals("The code is not right", alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifyNeedsFourCharactersAndPostsNothingWithNoConnection() throws Exception {
        OtpActivity activity = openCodeScreen();
        TestSupport.goOffline();
        // Three characters leave Verify without an action.
        verify(activity, "123");
        // No dialog at all after three characters.
        assertNull(alertMessage());
        verify(activity, server.codeFor(NUMBER_WITH_CODE));
        assertEquals(activity.getString(R.string.no_internet_connection), alertMessage());
        // Exactly one alert over both taps confirms that the short code showed nothing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
    }

    @Test
    public void aRefusedRequestShowsTheGenericError() throws Exception {
        // No code was ever sent, so there is no number with its calling code to send: the server
        // answers 400.
        OtpActivity activity = openCodeScreen(NUMBER, "[]");
        // An empty options list hides the call button.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_otp_callotp).getVisibility());
        verify(activity, "1234");
        waitForAlert();
        assertEquals(activity.getString(R.string.error_generic), alertMessage());
    }

    @Test
    public void resendShowsAfterTheCountdownAndSendsANewCode() throws Exception {
        OtpActivity activity = openCodeScreen(NUMBER, "[]");
        View resend = activity.findViewById(R.id.activity_otp_resendotp);
        View timer = activity.findViewById(R.id.activity_otp_callotptimer);
        assertEquals(View.GONE, resend.getVisibility());

        // idleFor advances the main looper's clock and runs the countdown's ticks; after 30
        // seconds resend appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // Tapping resend hides it and brings the timer back before any reply arrives.
        assertEquals(View.GONE, resend.getVisibility());
        assertEquals(View.VISIBLE, timer.getVisibility());
        waitFor(() -> server.codeFor(NUMBER_WITH_CODE) != null);
        // The resend stores the number with its calling code, joined as given.
        assertEquals("+44" + NUMBER, AppSharedPrefs.getInstance().getMsisdnwithcountrycode());

        // A second 30 seconds shows resend again, so the countdown starts over on each resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, resend.getVisibility());
    }

    @Test
    public void aFailedResendShowsItsReason() throws Exception {
        // "+44" and "123" give five digits, fewer than eight, so the resend is refused with the
        // server's reason.
        OtpActivity activity = openCodeScreen("123", "[]");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        activity.findViewById(R.id.activity_otp_resendotp).performClick();
        waitForAlert();
        assertEquals("The number is not valid", alertMessage());
    }

    @Test
    public void theCallButtonAsksForTheCodeByVoiceCall() throws Exception {
        OtpActivity activity = openCodeScreen(NUMBER, "[\"voiceOTP\"]");
        View call = activity.findViewById(R.id.activity_otp_callotp);
        assertEquals(View.VISIBLE, call.getVisibility());
        call.performClick();
        // The chosen option is stored as the OTP vendor when the button is tapped, and a code is
        // then issued for the number.
        assertEquals("voiceOTP", AppSharedPrefs.getInstance().getOtpVendor());
        waitFor(() -> server.codeFor(NUMBER_WITH_CODE) != null);
    }

    @Test
    public void aRegisteredUserGoesStraightHome() throws Exception {
        // With the state already registered, login skips its form.
        AppHelper.getInstance().setUserState(AppHelper.User_State.REGISTERED);
        Activity activity = launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Login finishes itself so that back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTermsAndPrivacyLinksOpenTheirPages() {
        OtpActivity activity = openCodeScreen(NUMBER, "[]");
        TextView tnc = activity.findViewById(R.id.activityotptv_tnc);
        URLSpan[] links = ((Spanned) tnc.getText()).getSpans(0, tnc.length(), URLSpan.class);
        // The terms text holds two links, terms first and then privacy.
        assertEquals(2, links.length);

        // Clicking a span fires a view intent for its URL; openPage checks which screen that
        // intent reaches.
        links[0].onClick(tnc);
        Activity terms = openPage(activity, TncwebActivity.class, R.string.tnc_title);
        assertEquals("https://terms-host.example/app/terms-and-conditions.html", shadowOf((WebView) terms.findViewById(R.id.tnc_webview)).getLastLoadedUrl());
        links[1].onClick(tnc);
        Activity privacy = openPage(activity, PrivacyPolicyWebActivity.class, R.string.privacy_policy_text);
        assertEquals("https://policy-host.example/app/privacy-policy.html", shadowOf((WebView) privacy.findViewById(R.id.ppolicy_webview)).getLastLoadedUrl());
    }

    /**
     * Opens the page that the tapped link's intent resolves to, checks its title, and that back
     * closes it.
     */
    private Activity openPage(Activity from, Class<? extends Activity> page, int title) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // resolveActivity matches the intent against the manifest's filters, so this proves the
        // link lands on the app's own page.
        assertEquals(page.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        // The toolbar's back image must finish the page.
        activity.findViewById(R.id.toolbarBackImg).performClick();
        assertTrue(activity.isFinishing());
        return activity;
    }
}
