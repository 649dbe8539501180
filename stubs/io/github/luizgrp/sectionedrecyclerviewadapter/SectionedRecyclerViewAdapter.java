// Stand-in for io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter (library 1.x),
// which no reachable registry serves: one RecyclerView adapter over a list of sections, each adapter
// position mapped to a section's header or one of its items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0, VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_QTY = 2;

    private final ArrayList<StatelessSection> sections = new ArrayList<>();

    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) count += section.getSectionItemsTotal();
        return count;
    }

    /** The section holding the adapter position; the position is out of range when null. */
    public StatelessSection getSectionForPosition(int position) {
        for (StatelessSection section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) return section;
            position -= size;
        }
        return null;
    }

    /** The adapter position within its section, the header being 0 and the first item 1. */
    private int getOffsetInSection(int position) {
        for (StatelessSection section : sections) {
            int size = section.getSectionItemsTotal();
            if (position < size) return position;
            position -= size;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /** The item index within its section of an adapter position that shows an item. */
    public int getPositionInSection(int position) {
        return getOffsetInSection(position) - 1;
    }

    /** Section index times the number of row kinds, plus the row kind (header or item). */
    @Override
    public int getItemViewType(int position) {
        StatelessSection section = getSectionForPosition(position);
        int kind = getOffsetInSection(position) == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        return sections.indexOf(section) * VIEW_TYPE_QTY + kind;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / VIEW_TYPE_QTY);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType % VIEW_TYPE_QTY) {
            case VIEW_TYPE_HEADER:
                return section.getHeaderViewHolder(inflater.inflate(section.headerResourceId, parent, false));
            default:
                return section.getItemViewHolder(inflater.inflate(section.itemResourceId, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatelessSection section = getSectionForPosition(position);
        switch (getItemViewType(position) % VIEW_TYPE_QTY) {
            case VIEW_TYPE_HEADER:
                section.onBindHeaderViewHolder(holder);
                break;
            default:
                section.onBindItemViewHolder(holder, getPositionInSection(position));
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
