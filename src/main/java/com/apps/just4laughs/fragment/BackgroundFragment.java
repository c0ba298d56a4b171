/*
 * Shows the background ambience sounds in a two-column grid and hosts a bottom sheet that previews
 * the selected sound. The list is filled from JustForLaughsData into one ArrayList shared with
 * HomeBackgroundAdapter. The adapter also gets the host's HomeCallback, taken in onAttach. A
 * preview runs openBottomSoundtestview, then startbgMediaPlayer and initializeMediaPlayer, then
 * playMedia once the player is prepared. stopMedia, resetBottomTestView and
 * closeBottomSoundTestView undo it. The selected sound lives in AppHelper, while the fragment
 * instance and the MediaPlayer are static, so one preview plays at a time.
 */
package com.apps.just4laughs.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.HomeActivity;
import com.apps.just4laughs.adapter.HomeBackgroundAdapter;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.events.AppEventAnalytics;
import com.apps.just4laughs.events.TPartyAnalytics;
import com.apps.just4laughs.models.Ambiences;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.DebugLogManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import observer.HomeCallback;

public class BackgroundFragment extends Fragment {


    private String TAG = "BackgroundFragment::";


    /**
     * Set in onCreateView, so getInstance returns null until a view has been created and
     * afterwards returns the fragment whose view was created most recently.
     */
    private static BackgroundFragment instance;
    private RelativeLayout uiLL_callBottomSheet;
    private ImageView uiIv_bottomtest, uiGif_echoivTest;
    private TextView uiTv_bottomtest;
    private TextView uiTv_titlebottom;
    private ProgressBar uipb_bottomtest;
    private LinearLayout uiLlbottomsoundtest;
    private ImageView uiiv_closebottomview;
    private DebugLogManager logManager;
    private RecyclerView uiRv_backgroundList;
    private HomeBackgroundAdapter adapter;
    private List<Ambiences> backgroundlist;
    private HomeCallback mCallback;
    private Animation fade_in, fade_out;
    /**
     * Static so that every caller of stopMedia and playMedia acts on the same player.
     */
    private static MediaPlayer bgmediaPlayer;
    private AppEventAnalytics appEventAnalytics;
    private TPartyAnalytics tPartyAnalytics;
    public BackgroundFragment() {
    }

    private void setInstance(BackgroundFragment instance) {
        BackgroundFragment.instance = instance;
    }

    public static BackgroundFragment getInstance() {
        return instance;
    }


    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homebackground, container, false);
        setInstance(this);
        logManager = DebugLogManager.getInstance();
        appEventAnalytics = AppEventAnalytics.getInstance();
        tPartyAnalytics = TPartyAnalytics.getInstance();
        //region sound control bottomsheet
        uiLlbottomsoundtest = view.findViewById(R.id.bottombgtestlayout);
        uiiv_closebottomview = view.findViewById(R.id.iv_closebottomview);
        uipb_bottomtest = view.findViewById(R.id.bottomsheetBottom_progress);
        uiGif_echoivTest = view.findViewById(R.id.bottomsheet_sound_gif);
        uiIv_bottomtest = view.findViewById(R.id.bottomsheet_bottomtestiv);
        uiTv_bottomtest = view.findViewById(R.id.bottomsheet_bottomtesttv);
        uiLL_callBottomSheet = view.findViewById(R.id.bottomsheetvoice_call_ll);
        uiTv_titlebottom = view.findViewById(R.id.bottomsheet_title_tv);

        backgroundlist = new ArrayList<>();
        // onAttach runs before onCreateView, so mCallback is already set when the adapter receives
        // it.
        adapter = new HomeBackgroundAdapter(backgroundlist,  mCallback);


        uiRv_backgroundList = view.findViewById(R.id.fragment_backDashBoardRv_list);
        // Two columns per row.
        uiRv_backgroundList.setLayoutManager(new GridLayoutManager(getContext(), 2));

        uiRv_backgroundList.setAdapter(adapter);
        // Must follow the adapter's creation because it calls adapter.notifyDataSetChanged.
        updateBackgroundList();
        setClickListeners();
        return view;
    }


    private void setClickListeners() {
        uiLL_callBottomSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview is stopped and the sheet hidden before HomeActivity checks
                // permissions. Unlike the close button, this path logs no close analytics and
                // keeps the selection.
                stopMedia();
                HomeActivity.getInstance().checkForAllPermission();
                uiLlbottomsoundtest.setVisibility(View.GONE);
            }
        });
    }

    public void setBottomVisiblityGone(){
        uiLlbottomsoundtest.setVisibility(View.GONE);
    }

    private void initializeMediaPlayer(String mediaplayeUrl) {
        // The previous player is released first so two players never hold audio resources at once.
        if (bgmediaPlayer != null) {
            bgmediaPlayer.release();
        }
        bgmediaPlayer = new MediaPlayer();
        // prepareAsync below ends here, so playback starts only after the source is ready.
        bgmediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                playMedia();
            }

        });
        bgmediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                logManager.logsForDebugging(TAG, "on media player error-"+what +"extra--" +extra);
                // Both error and completion return the sheet to its idle "test" state, so the next
                // tap on the button starts a new preview.
                stopMedia();
                resetBottomTestView();
                // Returning false lets MediaPlayer also call onCompletion if the player still
                // has its listeners, so stopMedia and resetBottomTestView may run twice; both
                // tolerate repeated calls.
                return false;
            }
        });
        bgmediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                logManager.logsForDebugging(TAG, "on media completed-");
                stopMedia();
                resetBottomTestView();
            }
        });
        // The stream type must be set before the player is prepared.
        bgmediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // reset puts the player in the Idle state, which setDataSource requires.
            bgmediaPlayer.reset();
            bgmediaPlayer.setDataSource(mediaplayeUrl);
        } catch (IOException e) {
            e.printStackTrace();
            // If the source cannot be set, the sheet goes back to idle and prepareAsync is
            // skipped.
            stopMedia();
            resetBottomTestView();
            return;
        }
        // Asynchronous preparation keeps network streaming off the UI thread; the result arrives
        // through the listeners above.
        bgmediaPlayer.prepareAsync();
    }

    /**
     * Requires AppHelper's selectedbgsound to be non-null, because its name is read for analytics
     * and the title. The sheet opens showing the spinner and the "stop" label, while playback
     * itself is started by startbgMediaPlayer.
     */
    public void openBottomSoundtestview(){

        HomeActivity.getInstance().keepScreenOn();
        HomeActivity.getInstance().mFirebaseAnalytics.logEvent("background_test:"+AppHelper.getInstance().selectedbgsound.getName(), null);
        appEventAnalytics.echoTest("bg", AppHelper.getInstance().selectedbgsound.getName());
        tPartyAnalytics.echoTest("bg", AppHelper.getInstance().selectedbgsound.getName());
        fade_in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        uiLlbottomsoundtest.setAnimation(fade_in);
        // Tabs stay disabled while the sheet is open; closeBottomSoundTestView enables them again.
        HomeActivity.getInstance().disableTabCLick();
        uiLlbottomsoundtest.setVisibility(View.VISIBLE);
        uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test_stop1);
        uipb_bottomtest.setVisibility(View.VISIBLE);
        uiTv_bottomtest.setText(getResources().getString(R.string.stop));
        uiGif_echoivTest.setVisibility(View.GONE);
        uiTv_titlebottom.setText(AppHelper.getInstance().selectedbgsound.getName());
        // The wave animation loads while its view is hidden; playMedia reveals it once audio is
        // actually playing.
        Glide.with(this).load(R.raw.waves).into(uiGif_echoivTest);
        uiiv_closebottomview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMedia();
                closeBottomSoundTestView();
            }
        });


        uiIv_bottomtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the toggle state: "stop" means a preview is running or
                // loading, and any other text starts one.
                if (uiTv_bottomtest.getText().toString().equalsIgnoreCase(getString(R.string.stop))) {
                    stopMedia();
                    resetBottomTestView();
                } else {
                    setTestView();
                    startbgMediaPlayer();
                }
            }
        });

    }

    /**
     * Returns false when AppHelper finds no file object, otherwise whether that file exists on
     * disk.
     */
    public boolean isFilePresent(String filename) {

        File file = AppHelper.getInstance().isFileExist(getContext(), filename, ".just4laughs/Sounds");
        if (file != null) {
            logManager.logsForDebugging(TAG, "file Not Null");
            return file.exists();
        }
        return false;
    }

    public void startbgMediaPlayer() {

        // A missing sound or an empty URL shows a generic error and returns the sheet to idle.
        if (AppHelper.getInstance().selectedbgsound == null || AppHelper.getInstance().selectedbgsound.getAudioUrl() == null || AppHelper.getInstance().selectedbgsound.getAudioUrl().isEmpty()) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
            resetBottomTestView();
        } else {
            String mediaplayeUrl = AppHelper.getInstance().selectedbgsound.getAudioUrl();
            // Offline, playback needs a cached file named after the URL's last path segment, e.g.
            // ".../ambience/rain.mp3" checks for and plays "rain.mp3" under .just4laughs/Sounds.
            if (!AppHelper.getInstance().isInternetOn()) {
                // With no "/" in the URL, lastIndexOf gives -1, so the whole string is used as the
                // file name.
                String filename = mediaplayeUrl.substring(mediaplayeUrl.lastIndexOf("/") + 1);
                if (isFilePresent(filename)) {
                    // isFileExist is called a second time here to get the path that was just
                    // confirmed.
                    initializeMediaPlayer(AppHelper.getInstance().isFileExist(getContext(), filename, ".just4laughs/Sounds").getAbsolutePath());
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    resetBottomTestView();
                }
            } else {
                initializeMediaPlayer(mediaplayeUrl);
            }
        }
    }

    private void openMediaPlayerView() {
        // Stops playback only when a player exists and is playing; the player is not released.
        if (bgmediaPlayer != null && bgmediaPlayer.isPlaying()) {
            bgmediaPlayer.stop();
        }
    }

    /**
     * Stop happens only while playing; release always. Whenever a player exists it is replaced by
     * a new instance, so later null checks still pass.
     */
    public void  stopMedia() {
        if (bgmediaPlayer != null) {
            if (bgmediaPlayer.isPlaying()) {
                logManager.logsForDebugging(TAG, "stop played media called");
                bgmediaPlayer.stop();
            }
            bgmediaPlayer.release();
            logManager.logsForDebugging(TAG, "stop media called");
            // The fresh player starts out not playing, so the isPlaying checks in playMedia and
            // stopMedia simply fail on it.
            bgmediaPlayer = new MediaPlayer();
        }
    }

    public void playMedia() {
        // start is attempted only when the player is not already playing. The isPlaying check that
        // follows decides whether to swap the spinner for the wave animation or to fall back to
        // idle.
        if (bgmediaPlayer != null && !bgmediaPlayer.isPlaying()) {
            bgmediaPlayer.start();
        }
        if (bgmediaPlayer != null && bgmediaPlayer.isPlaying()) {
            uipb_bottomtest.setVisibility(View.GONE);
            uiGif_echoivTest.setVisibility(View.VISIBLE);
        } else {
            resetBottomTestView();
        }
    }

    public void resetBottomTestView() {
        // Player callbacks can arrive after the fragment is detached; without this guard
        // getActivity would return null.
        if (isAdded()) {
            // stopMedia runs again here, so callers that stopped the player first just release a
            // fresh idle one.
            stopMedia();
            uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test1);
            uipb_bottomtest.setVisibility(View.GONE);
            uiTv_bottomtest.setText(getActivity().getString(R.string.test_bottom));
            uiGif_echoivTest.setVisibility(View.GONE);
        }
    }

    /**
     * Any exception after stopMedia is caught and printed, so the later steps, such as enabling
     * the tabs and clearing the selections, are skipped if an earlier one fails.
     */
    public void closeBottomSoundTestView() {

        stopMedia();
        try{
            if(AppHelper.getInstance().selectedbgsound != null){
                appEventAnalytics.echoClose("bg", AppHelper.getInstance().selectedbgsound.getName());
                tPartyAnalytics.echoClose("bg",AppHelper.getInstance().selectedbgsound.getName());
            }
            HomeActivity.getInstance().keepScreenOff();
            fade_out = AnimationUtils.loadAnimation(HomeActivity.getInstance(), R.anim.fade_out);
            uiLlbottomsoundtest.setAnimation(fade_out);
            HomeActivity.getInstance().enableTabCLick();
            uiLlbottomsoundtest.setVisibility(View.GONE);
            // Both selections are cleared, so the next preview needs a new sound to be chosen
            // first.
            AppHelper.getInstance().setSelectedBackgroundSound(null);
            AppHelper.getInstance().setSelectedVoice(null);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sets the loading state, a spinner with the "stop" label, before startbgMediaPlayer, so a
     * second tap during loading stops the preview.
     */
    public void setTestView() {
        uiIv_bottomtest.setImageResource(R.drawable.microphone_voice_test_stop1);
        uipb_bottomtest.setVisibility(View.VISIBLE);
        uiTv_bottomtest.setText(getActivity().getString(R.string.stop));
        uiGif_echoivTest.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
               /*
             * This makes sure that the container activity has implemented
             * the callback interface. If not, it throws an exception
             */
            mCallback = (HomeCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement HomeCallback");
        }
    }

    /**
     * Refills the same list object the adapter holds, so notifyDataSetChanged is enough to redraw
     * the grid; an empty result leaves the grid empty.
     */
    public void updateBackgroundList(){
        backgroundlist.clear();
        backgroundlist.addAll(JustForLaughsData.instance().getAllAmbiences());
        adapter.notifyDataSetChanged();
    }

}
