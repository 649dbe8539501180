/*
 * Shows each equaliser preset from the caller's list as a row with its name. When a row is tapped,
 * the holder looks up the EqSetting at the row's current adapter position and passes that object,
 * not an index, to SelectEqAdapterListener.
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
import com.ixvodex.media.setting.model.EqSetting;

import java.util.ArrayList;

/** The equaliser presets by name; tapping one hands it to the listener. */
public class SelectEqAdapter extends RecyclerView.Adapter<SelectEqAdapter.Holder> {
    private final Context context;
    /**
     * This is the caller's own list, read on every bind and tap; changes to it show only after the
     * caller notifies the adapter.
     */
    private final ArrayList<EqSetting> list;
    private final SelectEqAdapterListener listener;

    public SelectEqAdapter(Context context, ArrayList<EqSetting> list, SelectEqAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_select_eq, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.tvName.setText(list.get(position).name);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;

        Holder(View v) {
            super(v);
            tvName = v.findViewById(R.id.item_select_eq_tvName);
            // The preset is looked up when the tap happens, so it matches the row as it stands
            // after any rebinding.
            v.setOnClickListener(view -> listener.onClick(list.get(getAdapterPosition())));
        }
    }
}
