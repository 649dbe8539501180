/*
 * Binds each YouTube queue entry to a row showing its name, its time, a Glide-loaded thumbnail
 * with a placeholder, and a select box that follows isChecked. The row at currentPosition shows
 * ivPlaying and its name in the highlight color. Every other row gets the holder's saved text
 * color back. As with the setters, changing the current position or playing state redraws nothing
 * until the caller notifies the adapter. Listeners are attached again on each bind and read the
 * holder's adapter position when the event happens. onItemMove reorders the caller's list in place
 * by adjacent swaps.
 */
package com.ixvodex.media.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ItemYoutubeExt;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the YouTube playing queue over the caller's list: the current row is highlighted with a
 * play/pause mark, a tap plays the row, the handle starts a drag and the box toggles selection.
 */
public class PlayingListYoutubeAdapter extends RecyclerView.Adapter<PlayingListYoutubeAdapter.Holder> {
    private final Context context;
    private final ArrayList<ItemYoutubeExt> list;
    private final PlayingListAdapterListener listener;
    /**
     * -1 matches no row, so no row shows the playing mark at first.
     */
    private int currentPosition = -1;
    private boolean playing = false;

    public PlayingListYoutubeAdapter(Context context, ArrayList<ItemYoutubeExt> list, PlayingListAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /** Moves the row in the list; the caller has already reordered the App queue. */
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the entry one step at a time: moving 1 to 3 in [a,b,c,d] swaps 1
        // with 2 and then 2 with 3, giving [a,c,d,b], the order notifyItemMoved expects.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) Collections.swap(list, i, i + 1);
        } else {
            for (int i = fromPosition; i > toPosition; i--) Collections.swap(list, i, i - 1);
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_playing_list_youtube, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        ItemYoutubeExt item = list.get(position);
        holder.tvName.setText(item.getItem().getName());
        holder.tvTime.setText(item.getItem().getTime());
        Glide.with(context).load(item.getItem().getThumbnail())
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.item_youtube_search_placeholder))
                .into(holder.ivThumbnail);
        holder.ivSelect.setSelected(item.isChecked());
        boolean current = position == currentPosition;
        holder.ivPlaying.setVisibility(current ? View.VISIBLE : View.GONE);
        // The icon is chosen on every row from playing alone, but only the current row is visible:
        // pause while playing, play otherwise.
        holder.ivPlaying.setImageResource(playing ? R.drawable.ext_ic_media_pause : R.drawable.ext_ic_media_play);
        // A reused view may still carry the highlight color, so non-current rows are reset to the
        // color saved in the holder.
        holder.tvName.setTextColor(current ? ContextCompat.getColor(context, R.color.item_playing_list_youtube_current) : holder.textColor);

        // A new listener is set on every bind. holder.getAdapterPosition is read at click time, so
        // moved rows report their new index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(holder.getAdapterPosition());
            }
        });
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSelect(holder.getAdapterPosition());
            }
        });
        holder.ivDrag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN starts the drag, and returning false does not consume the
                // touch.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView ivPlaying, ivThumbnail, ivSelect, ivDrag;
        final TextView tvName, tvTime;
        /**
         * The name color used when a row is not current. It is captured once per holder so that
         * binding can undo the highlight.
         */
        final int textColor;

        Holder(View v) {
            super(v);
            ivPlaying = v.findViewById(R.id.item_playing_list_youtube_ivPlaying);
            ivThumbnail = v.findViewById(R.id.item_playing_list_youtube_ivThumbnail);
            ivSelect = v.findViewById(R.id.item_playing_list_youtube_ivSelect);
            ivDrag = v.findViewById(R.id.item_playing_list_youtube_ivDrag);
            tvName = v.findViewById(R.id.item_playing_list_youtube_tvName);
            tvTime = v.findViewById(R.id.item_playing_list_youtube_tvTime);
            // The theme is read from the adapter's context, since Holder is an inner class of the
            // adapter.
            App app = (App) context.getApplicationContext();
            if (!app.isDarkTheme()) {
                tvTime.setTextColor(app.getColorDark());
                textColor = app.getColorDark();
            } else {
                // In the dark theme the layout's own name color is kept as the normal color.
                textColor = tvName.getCurrentTextColor();
            }
        }
    }
}
