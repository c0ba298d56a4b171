/*
 * Sets up the call screen as a horizontal row of emoticons from EmoticonAdapter, turned on when
 * the screen is created. It also keeps the static isPaused flag in step with the activity's resume
 * and pause callbacks.
 */
package com.apps.just4laughs.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.adapter.EmoticonAdapter;
import com.apps.just4laughs.utils.MyAppContext;

/**
 * The call screen: a row of emoticons, each playing its sound when tapped.
 */
public class CallingActivity extends AppCompatActivity {
    /**
     * True while the screen is paused; emoticon taps are ignored then.
     */
    public static boolean isPaused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling);
        // Registers this activity by name with MyAppContext.
        MyAppContext.setInstance("CallingActivity", this);

        EmoticonAdapter emoticonAdapter = new EmoticonAdapter(this);
        emoticonAdapter.setEmoticonsEnabled(true);
        RecyclerView uiRv_emoticons = findViewById(R.id.calling_emoticon_list);
        // Horizontal and not reversed, so the emoticons scroll sideways in one row from left to
        // right.
        uiRv_emoticons.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        uiRv_emoticons.setAdapter(emoticonAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so it reflects whichever CallingActivity was most recently resumed
        // or paused, not one particular instance.
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause, in the same order as onResume.
        isPaused = true;
    }
}
