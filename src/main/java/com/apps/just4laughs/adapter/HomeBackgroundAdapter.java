/*
 * Binds each ambience in the given list to a grid tile showing its name and its image, which Glide
 * loads from a URL with a default placeholder. A tap passes the bound ambience to the HomeCallback
 * given at construction, so what happens on selection is decided by whoever implements it.
 */
package com.apps.just4laughs.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.just4laughs.R;
import com.apps.just4laughs.models.Ambiences;
import com.bumptech.glide.Glide;

import java.util.List;

import observer.HomeCallback;

/**
 * The ambience tiles of the home grid: image and name. A tap hands the ambience to HomeCallback.
 */
public class HomeBackgroundAdapter extends RecyclerView.Adapter<HomeBackgroundAdapter.ViewHolder> {
    private final List<Ambiences> ambiencesList;
    private final HomeCallback mCallback;

    public HomeBackgroundAdapter(List<Ambiences> ambiencesList, HomeCallback callback) {
        this.ambiencesList = ambiencesList;
        this.mCallback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_background_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click listener captures this bind's ambience. A recycled holder gets a
        // new listener on every bind, so a tap always matches the row currently shown.
        final Ambiences ambiences = ambiencesList.get(position);
        holder.uiTv_name.setText(ambiences.getName());
        // Glide.with ties the load to the view context's lifecycle, and loading into the same
        // ImageView cancels the holder's earlier request when it is rebound.
        Glide.with(holder.uiIv_image.getContext())
                .load(ambiences.getImageUrl())
                .placeholder(R.drawable.image_default_profile)
                .into(holder.uiIv_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onAmbienceSelected(ambiences);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the list as it was handed in; changes to it appear only once the adapter is
        // notified.
        return ambiencesList.size();
    }

    /**
     * Looks up the two views once per inflated row, so that later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView uiIv_image;
        TextView uiTv_name;

        ViewHolder(View view) {
            super(view);
            uiIv_image = view.findViewById(R.id.ambience_image);
            uiTv_name = view.findViewById(R.id.ambience_name);
        }
    }
}
