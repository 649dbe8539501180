/*
 * Binds each queue entry to a row showing its name, its artist and a check mark. The row at
 * currentPosition is marked selected and shows a visualizer, which runs only while playing is
 * true. The two setters only store state and notify nothing, so the caller must refresh rows after
 * calling them. Row taps, check taps and presses on the drag handle go to the listener with the
 * holder's current adapter position. onItemMove reorders the shared list in place.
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
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.view.VisualizerFake;

import java.util.ArrayList;

/**
 * The rows of the playing queue. The list is the caller's own; the row at currentPosition is
 * highlighted and shows the moving bars while playing.
 */
public class PlayingListAdapter extends RecyclerView.Adapter<PlayingListAdapter.Holder> {
    private final Context context;
    private final ArrayList<AudioDataExt> list;
    private final PlayingListAdapterListener listener;
    /**
     * -1 matches no row, so nothing is highlighted until setCurrentPosition is called.
     */
    private int currentPosition = -1;
    private boolean playing = false;

    public PlayingListAdapter(Context context, ArrayList<AudioDataExt> list, PlayingListAdapterListener listener) {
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

    /** Moves one row; the caller has already moved the service's queue. */
    public void onItemMove(int from, int to) {
        // Removing first and then inserting at to lands the entry exactly at index to: moving 1 to
        // 3 in [a,b,c,d] removes b to give [a,c,d], then inserts at 3 to give [a,c,d,b].
        list.add(to, list.remove(from));
        notifyItemMoved(from, to);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_playing_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AudioDataExt item = list.get(position);
        holder.tvName.setText(item.getAudioData().getDisplayName());
        holder.tvArtist.setText(item.getAudioData().getArtist());
        holder.ivCheck.setImageResource(item.isChecked() ? R.drawable.playing_list_ic_checked : R.drawable.playing_list_ic_unchecked);
        boolean current = position == currentPosition;
        holder.itemView.setSelected(current);
        // Visibility and running state are set on every bind because holders are reused, so a view
        // that was once the current row would otherwise keep its bars.
        holder.visualizer.setVisibility(current ? View.VISIBLE : View.GONE);
        holder.visualizer.setRunning(current && playing);
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // Stops the bars of a row leaving the screen so the reused view does not keep animating.
        holder.visualizer.setRunning(false);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvArtist;
        final ImageView ivCheck;
        final VisualizerFake visualizer;

        @SuppressLint("ClickableViewAccessibility")
        Holder(View v) {
            super(v);
            tvName = v.findViewById(R.id.item_playing_list_tvName);
            tvArtist = v.findViewById(R.id.item_playing_list_tvArtist);
            ivCheck = v.findViewById(R.id.item_playing_list_ivCheck);
            visualizer = v.findViewById(R.id.item_playing_list_visualizer);
            // The position is read at tap time, not at bind time, so it follows moves made through
            // onItemMove without a rebind.
            v.setOnClickListener(view -> listener.onClick(getAdapterPosition()));
            ivCheck.setOnClickListener(view -> listener.onClickSelect(getAdapterPosition()));
            v.findViewById(R.id.item_playing_list_ivDrag).setOnTouchListener((view, event) -> {
                // Only ACTION_DOWN starts the drag, and returning false leaves the rest of the
                // touch to other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) listener.onStartDrag(Holder.this);
                return false;
            });
        }
    }
}
