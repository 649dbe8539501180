/*
 * Shows ItemYoutubeExt entries: the inner item supplies the name, time and thumbnail, and the
 * wrapper carries the check state. Check box taps and row taps go to two different overloads of
 * YoutubeAddVideoAdapterListener. Only the row tap also sends the thumbnail's and the row's
 * coordinates.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.models.ItemYoutubeExt;

import java.util.ArrayList;

/**
 * Checkable rows of videos (thumbnail, title, duration) over a list the caller owns; the caller
 * flips the check mark and calls notifyDataSetChanged. Positions are list indices.
 */
public class YoutubeAddVideoAdapter extends RecyclerView.Adapter<YoutubeAddVideoAdapter.Holder> {
    private final Context context;
    private final ArrayList<ItemYoutubeExt> list;
    private final YoutubeAddVideoAdapterListener listener;

    public YoutubeAddVideoAdapter(Context context, ArrayList<ItemYoutubeExt> list, YoutubeAddVideoAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_youtube_add_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemYoutubeExt item = list.get(position);
        holder.tvName.setText(item.getItem().getName());
        holder.tvTime.setText(item.getItem().getTime());
        // Set on every bind so a recycled holder never keeps the previous row's check state.
        holder.cb.setChecked(item.isChecked());
        // Thumbnails are centre-cropped to fill the view, and the YouTube icon shows until the
        // image loads.
        Glide.with(context).load(item.getItem().getThumbnail())
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube))
                .into(holder.ivThumbnail);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumbnail;
        final TextView tvName, tvTime;
        final CheckBox cb;

        Holder(final View v) {
            super(v);
            ivThumbnail = v.findViewById(R.id.item_youtube_add_video_ivThumbnail);
            tvName = v.findViewById(R.id.item_youtube_add_video_tvName);
            tvTime = v.findViewById(R.id.item_youtube_add_video_tvTime);
            cb = v.findViewById(R.id.item_youtube_add_video_cb);
            // The CheckBox toggles its own state before this runs; the position is sent so the
            // owner can update the model to match.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed
                    // or the data set awaits layout, so such taps are dropped.
                    if (getAdapterPosition() >= 0) listener.onClick(getAdapterPosition());
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() >= 0)
                        listener.onClick(getAdapterPosition(), ivThumbnail.getX(), ivThumbnail.getY(), v.getX(), v.getY());
                }
            });
        }
    }
}
