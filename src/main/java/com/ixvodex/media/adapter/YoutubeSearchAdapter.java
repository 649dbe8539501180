/*
 * Binds ResultYoutubeV3.Search items to rows with a title, a time and a thumbnail loaded by Glide.
 * The side button's icon and label come from a flag fixed at construction. Click listeners for the
 * row and the side button are set again on each bind and read the holder's position at tap time,
 * so YoutubeSearchAdapterListener gets the row's current index.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;

import java.util.ArrayList;

/**
 * Rows of YouTube videos (thumbnail, title, duration) over a list the caller owns and refreshes
 * with notifyDataSetChanged. isOnline true: search results, whose side button opens the "more"
 * menu; false: history, whose side button removes the row. Positions are list indices.
 */
public class YoutubeSearchAdapter extends RecyclerView.Adapter<YoutubeSearchAdapter.Holder> {
    private final Context context;
    private final ArrayList<ResultYoutubeV3.Search> list;
    private final YoutubeSearchAdapterListener listener;
    /**
     * Fixed for the adapter's life, so switching between the two modes needs a new adapter.
     */
    private final boolean isOnline;

    public YoutubeSearchAdapter(Context context, ArrayList<ResultYoutubeV3.Search> list, YoutubeSearchAdapterListener listener, Boolean isOnline) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        // A null Boolean counts as false, which gives the history mode.
        this.isOnline = isOnline != null && isOnline;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_youtube_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ResultYoutubeV3.Search item = list.get(position);
        holder.tvName.setText(item.getName());
        holder.tvTime.setText(item.getTime());
        Glide.with(context).load(item.getThumbnail())
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.item_youtube_search_placeholder))
                .into(holder.ivThumbnail);
        // Chosen on each bind from the adapter-wide flag, so every row shows the same button.
        holder.ivMore.setImageResource(isOnline ? R.drawable.item_youtube_search_ic_more : R.drawable.item_youtube_search_ic_delete);
        holder.tvMore.setText(isOnline ? R.string.button_more : R.string.button_delete);
        // Each bind replaces the previous listener on the same view, so a recycled holder never
        // keeps an old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null; taps then do nothing.
                if (listener != null) listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One callback serves both modes; the owner decides whether it opens the menu or
                // removes the row.
                if (listener != null) listener.onClickMore(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumbnail, ivMore;
        final TextView tvName, tvTime, tvMore;

        Holder(View v) {
            super(v);
            tvMore = v.findViewById(R.id.item_youtube_search_tvMore);
            ivThumbnail = v.findViewById(R.id.item_youtube_search_ivThumbnail);
            ivMore = v.findViewById(R.id.item_youtube_search_ivMore);
            tvName = v.findViewById(R.id.item_youtube_search_tvName);
            tvTime = v.findViewById(R.id.item_youtube_search_tvTime);
            // Colours depend only on the app theme, so they are set once per holder. On a dark
            // theme the layout's colours stay.
            App app = (App) context.getApplicationContext();
            if (!app.isDarkTheme()) {
                tvName.setTextColor(app.getColorDark());
                tvTime.setTextColor(app.getColorDark());
            }
        }
    }
}
