/*
 * Hosts BackgroundFragment's ambience grid and a navigation drawer that opens from the toolbar's
 * menu button. Each time it is created, it starts a background download of the emoticon and
 * ambience sounds listed in JustForLaughsData. As the HomeCallback, it stores a tapped ambience in
 * AppHelper, then tells the fragment to open its preview sheet and start playback.
 * checkForAllPermission then starts CallingActivity, either at once or after
 * onRequestPermissionsResult sees the microphone grant. A static instance and public helpers let
 * other code keep the screen on, toggle the menu button, close the drawer or share the app.
 */
package com.apps.just4laughs.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.NavigationDrawerAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.fragment.BackgroundFragment;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.DrawerItem;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.models.ReferAppMessages;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.apps.just4laughs.utils.MyAppContext;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import observer.HomeCallback;

/**
 * The home screen: the ambience grid of BackgroundFragment, and a drawer with About us, FAQ and
 * Share. A tapped ambience opens the fragment's preview sheet, whose call button leads to
 * CallingActivity once the microphone may be used.
 */
public class HomeActivity extends AppCompatActivity implements HomeCallback {
    /**
     * Request code that onRequestPermissionsResult matches to tell the microphone request apart
     * from any other.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;
    private String TAG = "HomeActivity::";
    /**
     * Assigned in onCreate; it holds the most recently created HomeActivity and is null until one
     * exists.
     */
    private static HomeActivity instance;
    public FirebaseAnalytics mFirebaseAnalytics;
    private DrawerLayout uiDrawerLayout;
    private ImageView uiDrawerButton;

    public static HomeActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        // MyAppContext is set before anything below reads MyAppContext.getInstance():
        // FirebaseAnalytics here, and JustForLaughsData.instance() inside downloadSounds.
        MyAppContext.setInstance("HomeActivity", this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyAppContext.getInstance());

        uiDrawerLayout = findViewById(R.id.home_drawer);
        Toolbar uiToolbar = findViewById(R.id.homeToolbar);
        ((TextView) uiToolbar.findViewById(R.id.toolbarTitle)).setText(getString(R.string.app_name));
        // The shared toolbar's back image is reused as the drawer's menu button, with a menu icon
        // in place of the arrow.
        uiDrawerButton = uiToolbar.findViewById(R.id.toolbarBackImg);
        uiDrawerButton.setImageResource(R.drawable.ic_menu);
        uiDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uiDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        List<DrawerItem> drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerItem(getString(R.string.aboutus), R.drawable.ic_about));
        drawerItems.add(new DrawerItem(getString(R.string.faq_title), R.drawable.ic_faq));
        drawerItems.add(new DrawerItem(getString(R.string.share), R.drawable.ic_share));
        ListView uiLv_drawer = findViewById(R.id.home_drawer_list);
        uiLv_drawer.setAdapter(new NavigationDrawerAdapter(this, R.layout.nav_drawer_row, drawerItems));

        // Only on a fresh start. After recreation the fragment manager restores the
        // BackgroundFragment it already holds, and replacing it again would throw away that
        // restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.home_container, new BackgroundFragment()).commit();
        }
        // Runs on every creation, including recreation; sounds already on disk are skipped inside.
        downloadSounds();
    }

    /**
     * Fetches every emoticon and ambience sound that .just4laughs/Sounds does not hold yet, on
     * AsyncTask's background executor, under the name that isFileExist looks up: the URL's last
     * path segment. An item with no URL is skipped; a failed download is logged and skipped.
     */
    private void downloadSounds() {
        // The URL list is read from the database here, before the task starts, so the background
        // runnable only touches the network and the file system.
        final List<String> urls = new ArrayList<>();
        for (Emoticon emoticon : JustForLaughsData.instance().getAllEmoticons()) {
            urls.add(emoticon.getSound_url());
        }
        for (Ambiences ambiences : JustForLaughsData.instance().getAllAmbiences()) {
            urls.add(ambiences.getAudioUrl());
        }
        // getFilesDir is the app's private internal storage.
        final File folder = new File(getFilesDir(), ".just4laughs/Sounds");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // mkdirs creates both nested directories. Its result is ignored; if the folder is
                // missing, the FileOutputStream below throws an IOException, which is caught.
                folder.mkdirs();
                for (String url : urls) {
                    if (url == null) {
                        continue;
                    }
                    // Takes the last path segment. For a/b/laugh.mp3 the name is laugh.mp3. A URL
                    // with no slash gives the whole string, because lastIndexOf returns -1 and
                    // substring(0) is the full text.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    // A non-null result means the file is already on disk, so it is not fetched
                    // again.
                    if (AppHelper.getInstance().isFileExist(HomeActivity.this, fileName, ".just4laughs/Sounds") != null) {
                        continue;
                    }
                    // The bytes go to a part file first, so a failed download leaves no file
                    // under the name that is looked up.
                    File part = new File(folder, fileName + ".part");
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                        // Copies in 8 KB chunks. read returns the number of bytes it filled, or -1
                        // at end of stream, so only the bytes actually read are written.
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        DebugLogManager.getInstance().logsForDebugging(TAG, "download failed: " + url + " " + e.getMessage());
                        // After a failure the part file is never renamed, so the real name stays
                        // absent and a later launch tries that sound again.
                        continue;
                    }
                    // Reached only after try-with-resources has closed both streams, so the file
                    // moved under its real name is complete.
                    part.renameTo(new File(folder, fileName));
                }
            }
        });
    }

    @Override
    public void onAmbienceSelected(Ambiences ambiences) {
        // The selection is stored in AppHelper before the fragment is told to open its sheet and
        // start the background player.
        AppHelper.getInstance().setSelectedBackgroundSound(ambiences);
        BackgroundFragment.getInstance().openBottomSoundtestview();
        BackgroundFragment.getInstance().startbgMediaPlayer();
    }

    /**
     * Opens the call once the microphone may be used, asking for it first when it may not.
     */
    public void checkForAllPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, CallingActivity.class));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // An empty result array, which Android returns when the request is interrupted, is
            // treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(this, CallingActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the window flag that stops the screen from dimming or locking while this activity is
     * visible; keepScreenOff clears it.
     */
    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void keepScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Disables the toolbar menu button, so the drawer can no longer be opened from it;
     * enableTabCLick turns it back on.
     */
    public void disableTabCLick() {
        uiDrawerButton.setEnabled(false);
    }

    public void enableTabCLick() {
        uiDrawerButton.setEnabled(true);
    }

    public void closeDrawer() {
        uiDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Shares the app with the text that sign-in stored from refer_app_messages.
     */
    public void shareAppLink() {
        // Parses the JSON text held in AppSharedPrefs back into a ReferAppMessages object for its
        // share text.
        ReferAppMessages referAppMessages = new Gson().fromJson(AppSharedPrefs.getInstance().getReferAppMessages(), ReferAppMessages.class);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, referAppMessages.getShare_text());
        // createChooser shows the system app picker every time, titled with the share string,
        // instead of going straight to a default app.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
