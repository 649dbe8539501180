// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection (library 1.x), which no
// reachable registry serves: a section of a header and its content items, each with its own layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {
    final int headerResourceId, itemResourceId;

    /** As in 1.x, giving a header layout and no footer layout makes the section show a header row. */
    @Deprecated
    public StatelessSection(int headerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Rows the section takes: header and content items. */
    public final int getSectionItemsTotal() {
        return 1 + getContentItemsTotal();
    }
}
