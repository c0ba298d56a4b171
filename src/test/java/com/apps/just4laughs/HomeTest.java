/*
 * Drives HomeActivity under Robolectric with seeded data. openHome stores two ambiences in
 * JustForLaughsData, one with audio and one with an empty address, plus a share text in
 * AppSharedPrefs, then registers the rain audio with ShadowMediaPlayer and builds the activity.
 * Each test clicks views and advances the main looper through idle so posted work and delayed
 * preparation finish, then checks views, toasts, started intents and media players. Robolectric
 * records started activities without launching them, so their intents are read back and built by
 * hand. The last test also runs ApiServer so that a sound can download before CallingActivity
 * opens.
 */
package com.apps.just4laughs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.activities.AboutUsActivity;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.activities.FAQWebViewActivity;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * The home screen as the app opens it after sign-in, with what sign-in stored.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Also serves as ShadowMediaPlayer's data-source key, so this address must match the one
     * stored for the Rain ambience exactly.
     */
    private static final String RAIN = "https://media.example/ambience/rain.mp3";
    private HomeActivity home;
    /**
     * The bottom sheet that shows the chosen ambience and its controls.
     */
    private View sheet;
    /**
     * The text under the round button: test_bottom when stopped and stop while playing, as the
     * tests assert.
     */
    private TextView label;

    @Before
    public void openHome() {
        // These are stored before the activity is built, so the grid is filled from these two
        // entries.
        JustForLaughsData.instance().setAmbiences(new Ambiences(1, "Rain", RAIN, "https://media.example/ambience/rain.png"));
        // The empty audio address leads into the error path.
        JustForLaughsData.instance().setAmbiences(new Ambiences(2, "Silence", "", "https://media.example/ambience/silence.png"));
        // The share row reads this JSON, and its share_text is the text the share intent must
        // carry.
        AppSharedPrefs.getInstance().setReferAppMessages("{\"share_text\":\"Come and laugh\"}");
        // 60000 ms long with a 10 ms preparation delay, so the player reports ready only after the
        // looper is advanced.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RAIN), new ShadowMediaPlayer.MediaInfo(60000, 10));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        sheet = home.findViewById(R.id.bottombgtestlayout);
        label = home.findViewById(R.id.bottomsheet_bottomtesttv);
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next second, well past the 10 ms preparation
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks the grid child at that position, then idles so that a prepared preview starts.
     */
    private void tapAmbience(int position) {
        ((RecyclerView) home.findViewById(R.id.fragment_backDashBoardRv_list)).getChildAt(position).performClick();
        idle();
    }

    private boolean playing() {
        // The sound gif is visible only while a preview plays, so its visibility stands for
        // playback.
        return home.findViewById(R.id.bottomsheet_sound_gif).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theGridListsTheStoredAmbiences() {
        RecyclerView grid = home.findViewById(R.id.fragment_backDashBoardRv_list);
        // Two stored ambiences give two grid children, in the order they were stored.
        assertEquals(2, grid.getChildCount());
        assertEquals("Rain", ((TextView) grid.getChildAt(0).findViewById(R.id.ambience_name)).getText().toString());
        assertEquals("Silence", ((TextView) grid.getChildAt(1).findViewById(R.id.ambience_name)).getText().toString());
    }

    @Test
    public void aTappedAmbiencePlaysInTheSheetUntilStoppedOrClosed() {
        tapAmbience(0);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals("Rain", ((TextView) home.findViewById(R.id.bottomsheet_title_tv)).getText().toString());
        assertTrue(playing());
        // While previewing, the screen is kept on and the toolbar back button is disabled.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(home.findViewById(R.id.toolbarBackImg).isEnabled());

        View roundButton = home.findViewById(R.id.bottomsheet_bottomtestiv);
        // The round button toggles: one click stops the preview, and the next restarts it after
        // the preparation delay.
        roundButton.performClick();
        assertFalse(playing());
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());
        roundButton.performClick();
        idle();
        assertTrue(playing());
        assertEquals(home.getString(R.string.stop), label.getText().toString());

        home.findViewById(R.id.iv_closebottomview).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        // Closing also clears the shared selection in AppHelper and undoes both keep-screen-on and
        // the disabled back button.
        assertNull(AppHelper.getInstance().selectedbgsound);
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(home.findViewById(R.id.toolbarBackImg).isEnabled());
    }

    @Test
    public void anAmbienceWithNoAudioShowsTheGenericError() {
        // Silence's empty audio address leads to the generic error toast and no playback.
        tapAmbience(1);
        assertEquals(home.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());
    }

    @Test
    public void offlineTheAmbiencePlaysOnlyFromItsCachedFile() throws Exception {
        // With no connection and nothing cached, a tap only shows a toast, and the round button
        // then neither plays nor shows the progress bar.
        TestSupport.goOffline();
        tapAmbience(0);
        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(playing());
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());
        home.findViewById(R.id.bottomsheet_bottomtestiv).performClick();
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.bottomsheetBottom_progress).getVisibility());

        // The cached file is named after the last path segment of RAIN, under
        // files/.just4laughs/Sounds. It can be empty, because ShadowMediaPlayer plays from the
        // registered media info.
        File sounds = new File(home.getFilesDir(), ".just4laughs/Sounds");
        sounds.mkdirs();
        File rain = new File(sounds, "rain.mp3");
        // createNewFile returns true only when the file did not exist before, so the cache is
        // known to be this test's own.
        assertTrue(rain.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rain.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 10));
        final List<MediaPlayer> players = new ArrayList<>();
        // The listener is registered after the first tap, so players.get(0) is the first player
        // made for the second tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Resetting the toasts means a null latest toast proves the second tap raised none.
        ShadowToast.reset();
        tapAmbience(0);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(playing());
        // The player read the cached file path rather than the network address.
        assertEquals(DataSource.toDataSource(rain.getAbsolutePath()), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void aPreviewStoppedWhilePreparingOrUnreadableLeavesNothingPlaying() {
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ((RecyclerView) home.findViewById(R.id.fragment_backDashBoardRv_list)).getChildAt(0).performClick();
        // The click above is not followed by idle, so this player is still preparing when stop is
        // pressed.
        MediaPlayer preparing = players.get(0);
        home.findViewById(R.id.bottomsheet_bottomtestiv).performClick();
        // Stopping mid-preparation releases the player, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preparing).getState());
        // Idling afterwards shows that the abandoned preparation starts nothing.
        idle();
        assertFalse(playing());
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());

        // From here on, setting the rain data source throws, so the next tap must fail without
        // playing and reset the label.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RAIN), new IOException("unreadable"));
        tapAmbience(0);
        assertFalse(playing());
        assertEquals(home.getString(R.string.test_bottom), label.getText().toString());
    }

    @Test
    public void theDrawerRowsOpenAboutUsAndFaqAndShareTheApp() {
        ListView drawer = home.findViewById(R.id.home_drawer_list);
        // Rows are built straight from the adapter, so each click is handled by a listener on the
        // row view itself.
        View aboutUs = drawer.getAdapter().getView(0, null, drawer);
        assertEquals(home.getString(R.string.aboutus), ((TextView) aboutUs.findViewById(R.id.item_text)).getText().toString());
        aboutUs.performClick();
        // The recorded intent is used to build the screen that the click asked for.
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, startedActivity(AboutUsActivity.class)).setup().get();
        assertEquals(home.getString(R.string.aboutus), ((TextView) about.findViewById(R.id.toolbarTitle)).getText().toString());
        // About Us shows its page in a WebView, and the address it loaded is checked.
        assertEquals("https://aboutpage.example/aboutus.php?lang=en", shadowOf((WebView) about.findViewById(R.id.aboutus_webview)).getLastLoadedUrl());

        drawer.getAdapter().getView(1, null, drawer).performClick();
        Activity faq = Robolectric.buildActivity(FAQWebViewActivity.class, startedActivity(FAQWebViewActivity.class)).setup().get();
        assertEquals(home.getString(R.string.faq_title), ((TextView) faq.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("https://faq-host.example/app/faq.html", shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl());

        drawer.getAdapter().getView(2, null, drawer).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent whose text is the stored
        // share_text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Come and laugh", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Intent startedActivity(Class<? extends Activity> activity) {
        // Takes the next started intent and fails unless it targets the given activity.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void offlineAboutUsAndFaqSayThereIsNoConnection() {
        TestSupport.goOffline();
        ListView drawer = home.findViewById(R.id.home_drawer_list);
        // Rows 0 and 1, About Us and FAQ, each show no_internet_connection and start nothing; the
        // toast is reset for each row so that each row's own toast is checked.
        for (int row = 0; row < 2; row++) {
            ShadowToast.reset();
            drawer.getAdapter().getView(row, null, drawer).performClick();
            assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void theCallAsksForTheMicrophoneAndOpensOnlyOnceGranted() {
        tapAmbience(0);
        // The call row closes the sheet and asks for RECORD_AUDIO before anything opens.
        home.findViewById(R.id.bottomsheetvoice_call_ll).performClick();
        assertEquals(View.GONE, sheet.getVisibility());
        // Denial shows permission_denied and starts no CallingActivity.
        answerMicrophoneRequest(PackageManager.PERMISSION_DENIED);
        assertEquals(home.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertFalse(callOpened());

        tapAmbience(0);
        home.findViewById(R.id.bottomsheetvoice_call_ll).performClick();
        answerMicrophoneRequest(PackageManager.PERMISSION_GRANTED);
        assertTrue(callOpened());
        // Once granted, the call opens without asking.
        tapAmbience(0);
        home.findViewById(R.id.bottomsheetvoice_call_ll).performClick();
        assertTrue(callOpened());
    }

    /**
     * Whether CallingActivity is among the activities started so far; the permission request
     * starts one too.
     */
    private boolean callOpened() {
        Intent intent;
        // Drains the queue of started intents, so later calls see only intents started after this
        // one.
        while ((intent = shadowOf(home).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && CallingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void answerMicrophoneRequest(int result) {
        // The request that Robolectric recorded supplies the code and permissions that the
        // callback must echo.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the shadow application first keeps a later permission check consistent
            // with the result passed in.
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    @Test
    public void anEmoticonPlaysItsDownloadedSoundUnlessTheCallIsPaused() throws Exception {
        // The sound address lies under api_base_url, so ApiServer serves it; the second emoticon
        // has no sound and the third has no image.
        JustForLaughsData.instance().setEmoticon(new Emoticon(1, "https://media.example/emoticon/laugh.png", home.getString(R.string.api_base_url) + "media/laugh.wav"));
        JustForLaughsData.instance().setEmoticon(new Emoticon(2, "https://media.example/emoticon/clap.png", null));
        JustForLaughsData.instance().setEmoticon(new Emoticon(3, "", "https://media.example/emoticon/boo.mp3"));
        ApiServer server = TestSupport.startServer();
        // A second HomeActivity is built after the emoticons are stored, and it must fetch the
        // sound into files/.just4laughs/Sounds.
        Robolectric.buildActivity(HomeActivity.class).setup();
        File laugh = new File(home.getFilesDir(), ".just4laughs/Sounds/laugh.wav");
        try {
            // Waits for the download; the finally block stops the server even if the wait fails.
            TestSupport.waitFor(laugh::exists);
        } finally {
            server.stop();
        }
        // 1000 ms long and ready with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(laugh.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ActivityController<CallingActivity> call = Robolectric.buildActivity(CallingActivity.class).setup();
        idle();
        RecyclerView emoticons = call.get().findViewById(R.id.calling_emoticon_list);
        // Three stored emoticons give two adapter items.
        assertEquals(2, emoticons.getAdapter().getItemCount());
        ImageView laughIcon = emoticons.getChildAt(0).findViewById(R.id.emoticon_icon);
        ImageView clapIcon = emoticons.getChildAt(0).findViewById(R.id.emoticon_bottomicon);

        laughIcon.performClick();
        assertNotNull(laughIcon.getAnimation());
        // The newest player belongs to this click and must be playing.
        assertTrue(players.get(players.size() - 1).isPlaying());
        // The player count is recorded so the clap click and the paused click can be shown to
        // create no player.
        int played = players.size();
        clapIcon.performClick();
        assertNotNull(clapIcon.getAnimation());
        // The second icon animates but creates no player.
        assertEquals(played, players.size());

        call.pause();
        // Cleared so that a null animation after the paused click proves the click did nothing.
        laughIcon.clearAnimation();
        laughIcon.performClick();
        assertNull(laughIcon.getAnimation());
        assertEquals(played, players.size());
        // After resume, clicks animate again.
        call.resume();
        laughIcon.performClick();
        assertNotNull(laughIcon.getAnimation());
    }
}
