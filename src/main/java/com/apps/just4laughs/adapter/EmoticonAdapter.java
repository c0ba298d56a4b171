/*
 * Lays out the emoticons from JustForLaughsData in rows of two, a top image and a bottom image per
 * row, and plays an emoticon's sound when its image is tapped. Row pos holds list items 2*pos and
 * 2*pos+1, so getItemCount rounds half the list size up. Taps do nothing while
 * CallingActivity.isPaused is set. While isEmoticonsEnabled is false, a tap removes both click
 * listeners of that row until the row is bound again. A sound plays only when AppHelper finds its
 * file in the ".just4laughs/Sounds" folder.
 */
package com.apps.just4laughs.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.activities.CallingActivity;
import com.apps.just4laughs.database.JustForLaughsData;
import com.apps.just4laughs.models.Emoticon;
import com.apps.just4laughs.utils.AppHelper;
import com.apps.just4laughs.utils.AppSharedPrefs;
import com.apps.just4laughs.utils.DebugLogManager;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class EmoticonAdapter extends RecyclerView.Adapter<EmoticonAdapter.EmoticonInfoHolder> {
    /**
     * The caller sets this through setEmoticonsEnabled, and it is read when a tap happens, not
     * when a row is bound, so a change also applies to rows that are already on screen.
     */
    private boolean isEmoticonsEnabled = false;
    private ArrayList<Emoticon> emoticonDataList;
    private Drawable downloadedDrawable;
    private Context ctx;
    private String TAG = "EmoticonAdapter::";
    private int selectedPos;
    /**
     * Set to true on the first tap that finds a sound file; see changeSoundEffect.
     */
    private boolean isBgAppliedFirstTime = false;
    private AppSharedPrefs appSharedPreferences;
    private DebugLogManager logManager;

    public EmoticonAdapter(Context ctx) {
        this.ctx = ctx;
        appSharedPreferences = AppSharedPrefs.getInstance();
        logManager = DebugLogManager.getInstance();
        emoticonDataList = JustForLaughsData.instance().getAllEmoticons();
    }

    public void setEmoticonsEnabled(boolean emoticonsEnabled) {
        this.isEmoticonsEnabled = emoticonsEnabled;
    }

    public void setSelected(int position) {
        selectedPos = position;
    }

    @Override
    public EmoticonInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoticon_adapter_layout, parent, false);
        return new EmoticonInfoHolder(rootView);
    }

    @Override
    public void onBindViewHolder(EmoticonInfoHolder holder, final int pos) {

        // Each image loads its URL with a placeholder, or loads the default profile image when the
        // URL is null or empty. A null Emoticon leaves the view untouched, so it keeps whatever
        // image a recycled holder last showed.
        if (emoticonDataList != null && emoticonDataList.size() > 0) {

            // Example: with 5 emoticons, row 2 puts index 4 on top, while index 5 fails the size
            // check below, so no bottom image is loaded.
            if (emoticonDataList.size() > pos * 2
            ) {
                Emoticon emoticon = emoticonDataList.get(pos * 2);
                if (emoticon != null) {
                    if (emoticon.getImage_url() != null && !emoticon.getImage_url().contentEquals("")) {
                        Glide.with(ctx)
                                .load(emoticon.getImage_url())
                                .placeholder(R.drawable.image_default_profile)
                                .into(holder.callo_calling_emoticon_icon);
                    } else {
                        Glide.with(ctx)
                                .load(R.drawable.image_default_profile)
                                .into(holder.callo_calling_emoticon_icon);
                    }
                }

            }

            if (emoticonDataList.size() > (pos * 2 + 1)) {
                Emoticon emoticon = emoticonDataList.get(pos * 2 + 1);
                if (emoticon != null) {
                    if (emoticon.getImage_url() != null && !emoticon.getImage_url().contentEquals("")) {
                        Glide.with(ctx)
                                .load(emoticon.getImage_url())
                                .placeholder(R.drawable.image_default_profile)
                                .into(holder.callo_calling_emoticon_iconbottom);
                    } else {
                        Glide.with(ctx)
                                .load(R.drawable.image_default_profile)
                                .into(holder.callo_calling_emoticon_iconbottom);
                    }
                }

            }

        }

        String sound_url = emoticonDataList.get(pos * 2).getSound_url();
        if (sound_url != null) {
            // The name keeps its leading slash: a URL ending in "/sounds/laugh.mp3" gives
            // "/laugh.mp3", the form that changeSoundEffect also passes to isFileExist.
            String sound_file_name = sound_url.substring(sound_url.lastIndexOf("/"));
            AppHelper.getInstance().isFileExist(ctx, sound_file_name, ".just4laughs/Sounds");
        }

        holder.callo_calling_emoticon_iconbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This static flag is read on each tap, so taps are ignored while the calling
                // screen is paused, even on rows bound before it paused.
                if (CallingActivity.isPaused) {
                    return;
                }
                // When emoticons are disabled, the tap clears both listeners on this holder, so
                // further taps on the row do nothing until onBindViewHolder attaches them again.
                if (isEmoticonsEnabled) {
                    Emoticon emoticon ;
                    // pos is the position captured when the row was bound, so the index is 2*pos+1
                    // for that bind.
                    if (emoticonDataList.size() > (pos * 2 + 1)) {
                         emoticon = emoticonDataList.get(pos * 2 + 1);
                        AppHelper.getInstance().animateIcon(holder.callo_calling_emoticon_iconbottom, ctx);
                        changeSoundEffect(emoticon);
                    }

                } else {
                    holder.callo_calling_emoticon_icon.setOnClickListener(null);
                    holder.callo_calling_emoticon_iconbottom.setOnClickListener(null);
                }
            }
        });

        holder.callo_calling_emoticon_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CallingActivity.isPaused) {
                    return;
                }
                if (isEmoticonsEnabled) {
                    Emoticon emoticon ;
                    if (emoticonDataList.size() > (pos * 2)) {
                         emoticon = emoticonDataList.get(pos * 2);
                        AppHelper.getInstance().animateIcon(holder.callo_calling_emoticon_icon, ctx);
                        changeSoundEffect(emoticon);
                    }

                } else {
                    holder.callo_calling_emoticon_icon.setOnClickListener(null);
                    holder.callo_calling_emoticon_iconbottom.setOnClickListener(null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 7 emoticons give 7/2 + 7%2 = 3 + 1 = 4 rows, and the last row has only a top
        // image.
        logManager.logsForDebugging(TAG, "::::" + (emoticonDataList.size() / 2 + emoticonDataList.size() % 2));
        return ((emoticonDataList.size() / 2) + (emoticonDataList.size() % 2));

    }

    //change the sound
    private void changeSoundEffect(Emoticon imageData) {

        String sound_url=null,sound_file_name;

        // An emoticon with a null or empty sound URL plays nothing.
        if (imageData != null && imageData.getSound_url() != null && !imageData.getSound_url().contentEquals("")){

             sound_url = imageData.getSound_url();
             sound_file_name = sound_url.substring(sound_url.lastIndexOf("/"));
        }else{
            return;
        }

        if (imageData != null && imageData.getSound_url() != null && !imageData.getSound_url().contentEquals("")) {
            File file = AppHelper.getInstance().isFileExist(ctx, sound_file_name, ".just4laughs/Sounds");
            // A null file means the sound is not in the Sounds folder, so nothing plays.
            if (file != null) {
                 // On the first tap that finds a file, playEmoticon is called twice, once here and
                 // once below; every later tap calls it once.
                 if(!isBgAppliedFirstTime){
                    isBgAppliedFirstTime=true;
                    AppHelper.getInstance().playEmoticon(file.getAbsolutePath(), 0);
                }
                 AppHelper.getInstance().playEmoticon(file.getAbsolutePath(), 0);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // reuses a holder only for the same position.
        return position;
    }

    /**
     * Holds the top and bottom emoticon image views of a row.
     */
    public class EmoticonInfoHolder extends RecyclerView.ViewHolder {
        ImageView callo_calling_emoticon_icon, callo_calling_emoticon_iconbottom;

        public EmoticonInfoHolder(View itemView) {
            super(itemView);

            callo_calling_emoticon_icon = itemView.findViewById(R.id.emoticon_icon);
            callo_calling_emoticon_iconbottom = itemView.findViewById(R.id.emoticon_bottomicon);

        }
    }


}
