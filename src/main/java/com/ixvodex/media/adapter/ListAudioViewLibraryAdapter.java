/*
 * Lists AudioData tracks in a RecyclerView and places ad cells among them using the application's
 * thumbnail config. The row count, the choice between ad and track cells, and the mapping from an
 * adapter position back to a track index all go through that config. These must agree for binding
 * and taps to reach the right track. Each track row shows the display name, a 1-based number, the
 * artist and circle-cropped album art. Tapping the row or its more button passes the track to a
 * ListAudioViewLibraryAdapterListener through onClick or onClickMore.
 */
package com.ixvodex.media.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.ads.BannerNative;
import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

public class ListAudioViewLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseApplication application;
    private Context context;
    /**
     * Refers to the caller's list, not a copy; the constructor replaces this initial empty list.
     */
    private ArrayList<AudioData> list = new ArrayList<>();
    private ListAudioViewLibraryAdapterListener listAudioViewLibraryAdapterListener;

    public ListAudioViewLibraryAdapter(Context context, ArrayList<AudioData> list, ListAudioViewLibraryAdapterListener listAudioViewLibraryAdapterListener) {
        this.list = list;
        this.context = context;
        // The cast throws ClassCastException unless the application context is a BaseApplication,
        // which supplies the config, typeface and theme used throughout.
        this.application = (BaseApplication) context.getApplicationContext();
        this.listAudioViewLibraryAdapterListener = listAudioViewLibraryAdapterListener;
    }

    @Override
    public int getItemCount() {
        // The config turns the track count into the row count, ad rows included, so this is not
        // simply list.size().
        return application.baseConfig.getThumnail_config().getSizeList(list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad cell and 0 a track row; onCreateViewHolder and onBindViewHolder rely on
        // exactly these two values.
        if (application.baseConfig.getThumnail_config().isAds(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_audio_file_library_item, parent, false));
        }
        return new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.huyanh.base.R.layout.banner_native_alone, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Ad rows shift adapter positions, so getRealPosition maps the position to a track
            // index before list is read.
            AudioData item = list.get(application.baseConfig.getThumnail_config().getRealPosition(position));
            viewHolder.tvTitle.setText(item.getDisplayName());
            // A mapped index of 0 is shown as 1; the empty-string concatenation converts the int
            // to text.
            viewHolder.tvPosition.setText("" + (application.baseConfig.getThumnail_config().getRealPosition(position) + 1));
            // Both branches load the track's album art with a circle crop; the theme only chooses
            // the placeholder drawable.
            if (application.isDarkTheme()) {
                Glide.with(context).load(item.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_circle)).into(viewHolder.ivThumbnail);
            } else {
                Glide.with(context).load(item.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_circle_dark)).into(viewHolder.ivThumbnail);
            }
            viewHolder.tvArtist.setText(item.getArtist());
        } else {
            AdsViewHolder viewHolder = (AdsViewHolder) holder;
            // Ad rows call loadAds on each bind, recycled holders included.
            viewHolder.bannerNative.loadAds();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPosition, tvTitle, tvArtist;
        private ImageView ivThumbnail, ivMore;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A negative position (NO_POSITION) means the holder is not attached to a
                    // current row, so the tap is dropped.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    int realPosition = application.baseConfig.getThumnail_config().getRealPosition(getAdapterPosition());
                    // Guards against a mapped index past the end of the list and against a missing
                    // listener.
                    if (list.size() > realPosition && listAudioViewLibraryAdapterListener != null) {
                        listAudioViewLibraryAdapterListener.onClick(list.get(realPosition));
                    }
                }
            });

            tvPosition = view.findViewById(R.id.list_audio_file_library_item_tvPosition);tvTitle = view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            tvArtist = view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            tvArtist.setTypeface(application.baseTypeface.getRegular());
            tvPosition.setTypeface(application.baseTypeface.getRegular());
            tvTitle.setTypeface(application.baseTypeface.getRegular());
            ivThumbnail = view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            ivMore = view.findViewById(R.id.list_audio_file_library_item_ivMore);
            // The more button has its own handler with the same position guards, and it reports
            // through onClickMore instead of onClick.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    int position = application.baseConfig.getThumnail_config().getRealPosition(getAdapterPosition());
                    if (list.size() > position && listAudioViewLibraryAdapterListener != null) {
                        listAudioViewLibraryAdapterListener.onClickMore(list.get(position));
                    }
                }
            });
            // Only the light theme changes the text colors and swaps the more icon; these are set
            // once per holder, not on each bind.
            if (!application.isDarkTheme()) {
                tvPosition.setTextColor(application.getColorDark());
                tvTitle.setTextColor(application.getColorDark());
                tvArtist.setTextColor(application.getColorDark());
                ivMore.setImageResource(R.drawable.ext_ic_more_preset_dark);
            }
        }
    }

    class AdsViewHolder extends RecyclerView.ViewHolder {
        private BannerNative bannerNative;

        public AdsViewHolder(View view) {
            super(view);
            // The banner layout must contain a BannerNative with this id, or the field is null and
            // loadAds fails on bind.
            bannerNative = view.findViewById(com.huyanh.base.R.id.bannerNative);
        }
    }
}
