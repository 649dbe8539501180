/*
 * Binds VideoItem entries to rows. The name comes straight from the item, and the info line joins
 * a BaseUtil-formatted time in whole seconds with a FileUtility-formatted size; Glide fills the
 * thumbnail from the file path. Theme colours and the font are applied once when a holder is
 * built, and taps report only the row index to VideoAdapterListener.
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
import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.file.FileUtility;

import java.util.ArrayList;

/**
 * Device videos, one row each: a frame of the video, its name, and its length and size. It reads
 * the caller's list, so the caller refills that list and calls notifyDataSetChanged.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    private final Context context;
    private final ArrayList<VideoItem> list;
    private final VideoAdapterListener listener;

    /**
     * The last flag's meaning is not visible from the only caller, SelectVideoConvert, which
     * passes false; it changes nothing here.
     */
    public VideoAdapter(Context context, ArrayList<VideoItem> list, VideoAdapterListener listener, boolean flag) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_converter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoItem item = list.get(position);
        holder.tvName.setText(item.getDisplayName());
        // Duration arrives in milliseconds and is cut to whole seconds, e.g. 125900 ms becomes
        // 125; the long size is narrowed to int for convertFileSize.
        holder.tvInfo.setText(BaseUtil.convertTimeToString2((int) (item.getDuration() / 1000))
                + " - " + FileUtility.INSTANCE.convertFileSize((int) item.getSize()));
        // Glide loads a frame from the video path and shows the placeholder until the frame is
        // ready. Rebinding a recycled holder replaces the earlier request on the same view.
        Glide.with(context).load(item.getData()).placeholder(R.drawable.item_video_converter_placeholder).into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvName, tvInfo;

        Holder(View v) {
            super(v);
            ivThumb = v.findViewById(R.id.item_video_converter_ivThumb);
            tvName = v.findViewById(R.id.item_video_converter_tvName);
            tvInfo = v.findViewById(R.id.item_video_converter_tvInfo);
            // Styling depends only on the app theme, not on the row, so it runs once per holder
            // rather than on every bind. On a dark theme the layout's own text colours stay.
            App app = (App) context.getApplicationContext();
            tvName.setTypeface(app.baseTypeface.getMedium());
            if (!app.isDarkTheme()) {
                tvName.setTextColor(app.getColorDark());
                tvInfo.setTextColor(app.getColorDark());
            }
            v.setOnClickListener(view -> listener.onClick(getAdapterPosition()));
        }
    }
}
