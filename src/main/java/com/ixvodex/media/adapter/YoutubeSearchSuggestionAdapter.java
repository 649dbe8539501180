/*
 * Binds each suggestion string to a single text row. The tap listener, set once when the holder is
 * created, reads the string at the row's current position and passes the text itself to
 * YoutubeSearchSuggestionAdapterListener.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;

import java.util.ArrayList;

/** One row per search suggestion, over a list the caller owns; a tap hands the text over. */
public class YoutubeSearchSuggestionAdapter extends RecyclerView.Adapter<YoutubeSearchSuggestionAdapter.Holder> {
    private final Context context;
    /**
     * Read on every bind and tap, so the caller's changes show once it notifies the adapter.
     */
    private final ArrayList<String> list;
    private final YoutubeSearchSuggestionAdapterListener listener;

    public YoutubeSearchSuggestionAdapter(Context context, ArrayList<String> list, YoutubeSearchSuggestionAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_youtube_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;

        Holder(View v) {
            super(v);
            tvName = v.findViewById(R.id.item_youtube_suggestion_tvName);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A position of -1 means the row is being removed or awaits layout; such a tap
                    // is ignored rather than used to index the list.
                    if (getAdapterPosition() >= 0) listener.onClick(list.get(getAdapterPosition()));
                }
            });
        }
    }
}
