// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection (library 1.x), which no
// reachable registry serves: a section of a header, its content items and a footer, each with its own layout.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StatelessSection {
    final int headerResourceId, footerResourceId, itemResourceId;

    /** As in 1.x, giving a header and a footer layout makes the section show both rows. */
    @Deprecated
    public StatelessSection(int headerResourceId, int footerResourceId, int itemResourceId) {
        this.headerResourceId = headerResourceId;
        this.footerResourceId = footerResourceId;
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

    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);
    }

    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder) {
    }

    /** Rows the section takes: header, content items, footer. */
    public final int getSectionItemsTotal() {
        return 1 + getContentItemsTotal() + 1;
    }
}
