package com.ixvodex.media.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface PlayingListAdapterListener {
    /** A row was tapped: play queue entry index. */
    void onClick(int index);

    /** The row's drag handle was pressed. */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    /** The row's check box was tapped. */
    void onClickSelect(int position);
}
