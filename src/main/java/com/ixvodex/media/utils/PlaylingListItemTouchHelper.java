package com.ixvodex.media.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Lets rows of a playing list be dragged up and down; each move is passed to the listener. */
public class PlaylingListItemTouchHelper extends ItemTouchHelper.Callback {
    public interface PlaylingListItemTouchHelperListener {
        void onMove(int from, int to);

        void onDelete(int position);
    }

    private final PlaylingListItemTouchHelperListener listener;

    public PlaylingListItemTouchHelper(PlaylingListItemTouchHelperListener listener) {
        this.listener = listener;
    }

    /** Vertical drag only: the screens remove rows with their own delete button, not by swiping. */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onDelete(viewHolder.getAdapterPosition());
    }
}
