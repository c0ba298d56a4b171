/*
 * Holds the screens' shared state in one lazily created instance: the chosen ambience, voice and
 * pushed message, plus the MediaPlayer of the current emoticon sound, which each playEmoticon call
 * releases and replaces. Its helpers read and write the user's state through AppSharedPrefs and
 * check connectivity through the context that MyAppContext hands out. They also build Base64 and
 * device strings, show alerts, hide the keyboard, animate icons and pick a pack row's theme by its
 * position.
 */
package com.apps.just4laughs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.models.Message;
import com.apps.just4laughs.models.PackDesignModel;
import com.apps.just4laughs.models.Voices;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Shared state and helpers of the screens: the ambience being previewed, the user's state, alerts,
 * sounds and the recharge packs' looks.
 */
public class AppHelper {
    private String TAG = "AppHelper::";

    /**
     * Each value is stored in preferences by its name, so renaming a constant makes getUserState
     * throw on values saved under the old name.
     */
    public enum User_State {
        NEW, REGISTERED
    }

    /**
     * Pack rows take these themes in turn: text colour, background and offer badge.
     */
    private static final PackDesignModel[] PACK_THEMES = {
            new PackDesignModel(0xFFE65100, R.drawable.pack_back_1, R.drawable.pack_offer_1),
            new PackDesignModel(0xFF1B5E20, R.drawable.pack_back_2, R.drawable.pack_offer_2),
            new PackDesignModel(0xFF0D47A1, R.drawable.pack_back_3, R.drawable.pack_offer_3)
    };

    private static AppHelper instance;
    /**
     * Public, so it can be read without a getter; setSelectedBackgroundSound writes it.
     */
    public Ambiences selectedbgsound;
    private Voices selectedVoice;
    private Message callMessage;
    private MediaPlayer emoticonPlayer;

    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public void setSelectedBackgroundSound(Ambiences ambiences) {
        selectedbgsound = ambiences;
    }

    public void setSelectedVoice(Voices voices) {
        selectedVoice = voices;
    }

    public void setCallMessage(Message message) {
        callMessage = message;
    }

    /**
     * Returns the file of that name in that folder of the app's storage, or null when it is not
     * there.
     */
    public File isFileExist(Context context, String fileName, String folder) {
        // The folder is resolved under getFilesDir, so folder ".just4laughs/Sounds" with name
        // "rain.mp3" gives a path ending in files/.just4laughs/Sounds/rain.mp3.
        File file = new File(new File(context.getFilesDir(), folder), fileName);
        return file.exists() ? file : null;
    }

    public boolean isInternetOn() {
        // Uses whatever context MyAppContext returns, either the last registered screen or the
        // application; with no active network the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) MyAppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public String getDevice_lang() {
        return Locale.getDefault().getLanguage();
    }

    public User_State getUserState() {
        String userState = AppSharedPrefs.getInstance().getUserState();
        // An empty stored value, as on first launch, means NEW; any other value must be a
        // User_State name, or valueOf throws IllegalArgumentException.
        return userState.isEmpty() ? User_State.NEW : User_State.valueOf(userState);
    }

    public void setUserState(User_State userState) {
        AppSharedPrefs.getInstance().setUserState(userState.name());
    }

    public void showAlertDialog(Context context, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public String convertStringtoBase64(String text) {
        // NO_WRAP keeps the output on one line; for example, "ab" becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Using the decor view's window token hides the keyboard whichever view in the activity
        // has focus.
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void animateIcon(ImageView imageView, Context context) {
        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
    }

    /**
     * Plays the sound file from the given position in milliseconds. A new sound stops the one
     * before it.
     */
    public void playEmoticon(String filePath, int position) {
        if (emoticonPlayer != null) {
            // Releasing the old player stops its sound and frees it before the field is
            // overwritten.
            emoticonPlayer.release();
        }
        emoticonPlayer = new MediaPlayer();
        try {
            emoticonPlayer.setDataSource(filePath);
            // prepare is synchronous, so seekTo and start run only once the file is ready; a
            // position of 1500 starts playback 1.5 seconds in.
            emoticonPlayer.prepare();
            emoticonPlayer.seekTo(position);
            emoticonPlayer.start();
        } catch (IOException e) {
            // On IOException the new player stays in the field unstarted, and the next call
            // releases it.
            DebugLogManager.getInstance().logsForDebugging(TAG, "playEmoticon failed: " + e.getMessage());
        }
    }

    public PackDesignModel getPackTheme(int position) {
        // Themes cycle by position: with three themes, position 4 gives 4 % 3 = 1, the second
        // theme. A negative position gives a negative index and throws.
        return PACK_THEMES[position % PACK_THEMES.length];
    }

    public Drawable setRoundedBackGround(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(24f);
        return drawable;
    }
}
