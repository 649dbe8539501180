/*
 * Lists playlists in a RecyclerView and places ad cells among them at positions chosen by the
 * application's thumbnail config. That config also gives the row count and maps each adapter
 * position back to a playlist index. Where a row's thumbnail and item count come from depends on
 * isYoutubePlaylist. The isShowMore flag, fixed at construction, decides on each bind whether the
 * more button is visible. Taps on the row go to onClick with the playlist, and taps on the more
 * button go to onClickMore with the button view as well.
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
import com.ixvodex.media.setting.model.Playlist;

import java.util.ArrayList;

public class ListAudioViewPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseApplication application;
    private Context context;
    /**
     * Refers to the caller's list, not a copy; both constructors replace this initial empty list.
     */
    private ArrayList<Playlist> list = new ArrayList<>();
    private ListAudioViewPlaylistAdapterListener listAudioViewPlaylistAdapterListener;
    /**
     * Defaults to true, so the three-argument constructor shows the more button; only the
     * four-argument constructor can hide it.
     */
    private boolean isShowMore = true;

    public ListAudioViewPlaylistAdapter(Context context, ArrayList<Playlist> list, ListAudioViewPlaylistAdapterListener listAudioViewPlaylistAdapterListener) {
        this.list = list;
        this.context = context;
        // Throws ClassCastException unless the application context is a BaseApplication, which
        // supplies the config, typeface and theme used below.
        this.application = (BaseApplication) context.getApplicationContext();
        this.listAudioViewPlaylistAdapterListener = listAudioViewPlaylistAdapterListener;
    }

    /**
     * Same as the other constructor but also sets isShowMore.
     */
    public ListAudioViewPlaylistAdapter(Context context, ArrayList<Playlist> list, ListAudioViewPlaylistAdapterListener listAudioViewPlaylistAdapterListener, boolean isShowMore) {
        this.list = list;
        this.context = context;
        this.application = (BaseApplication) context.getApplicationContext();
        this.listAudioViewPlaylistAdapterListener = listAudioViewPlaylistAdapterListener;
        this.isShowMore = isShowMore;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the config given the playlist count, with ad rows included.
        return application.baseConfig.getThumnail_config().getSizeList(list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an ad cell and 0 a playlist row; onCreateViewHolder and onBindViewHolder both
        // branch on these values.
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
            // Adapter positions include ad rows, so getRealPosition maps the position to a
            // playlist index before list is read.
            Playlist item = list.get(application.baseConfig.getThumnail_config().getRealPosition(position));
            viewHolder.tvTitle.setText(item.getName());
            // Shows a 1-based number, so a mapped index of 0 displays 1.
            viewHolder.tvPosition.setText("" + (application.baseConfig.getThumnail_config().getRealPosition(position) + 1));
            // YouTube playlists load their thumbnail without cropping and count entries with
            // getSizeYoutube; other playlists load album art with a circle crop and count
            // listAudioData(). In both cases the theme picks only the placeholder.
            if (item.isYoutubePlaylist()) {
                if (application.isDarkTheme()) {
                    Glide.with(context).load(item.getThumbnailYoutube(context)).apply(new RequestOptions().placeholder(R.drawable.ext_ic_youtube)).into(viewHolder.ivThumbnail);
                } else {
                    Glide.with(context).load(item.getThumbnailYoutube(context)).apply(new RequestOptions().placeholder(R.drawable.ext_ic_youtube_dark)).into(viewHolder.ivThumbnail);
                }
                // The subtitle is the count followed by a localized word; for example, 5 gives "5
                // " plus that string.
                viewHolder.tvArtist.setText(item.getSizeYoutube(context) + " " + context.getString(R.string.list_audio_playlist_items));
            } else {
                if (application.isDarkTheme()) {
                    Glide.with(context).load(item.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_folder)).into(viewHolder.ivThumbnail);
                } else {
                    Glide.with(context).load(item.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_folder_dark)).into(viewHolder.ivThumbnail);
                }
                viewHolder.tvArtist.setText(item.listAudioData().size() + " " + context.getString(R.string.list_audio_playlist_items));
            }
            // Both branches set visibility on every bind because holders are recycled, so a holder
            // always reflects the current flag.
            if (isShowMore) {
                viewHolder.ivMore.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivMore.setVisibility(View.GONE);
            }
        } else {
            AdsViewHolder viewHolder = (AdsViewHolder) holder;
            // Ad rows call loadAds on each bind, including rebinds of recycled holders.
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
                    // A negative adapter position (NO_POSITION) means the holder is not bound to a
                    // current row, so the tap is ignored.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    int realPosition = application.baseConfig.getThumnail_config().getRealPosition(getAdapterPosition());
                    // Skips taps whose mapped index lies past the end of the list, and tolerates a
                    // null listener.
                    if (list.size() > realPosition && listAudioViewPlaylistAdapterListener != null) {
                        listAudioViewPlaylistAdapterListener.onClick(list.get(realPosition));
                    }
                }
            });

            tvPosition = view.findViewById(R.id.list_audio_file_library_item_tvPosition);
            tvTitle = view.findViewById(R.id.list_audio_file_library_item_tvTitle);
            tvArtist = view.findViewById(R.id.list_audio_file_library_item_tvArtist);
            tvArtist.setTypeface(application.baseTypeface.getRegular());
            tvPosition.setTypeface(application.baseTypeface.getRegular());
            tvTitle.setTypeface(application.baseTypeface.getRegular());
            ivThumbnail = view.findViewById(R.id.list_audio_file_library_item_ivThumbnail);
            ivMore = view.findViewById(R.id.list_audio_file_library_item_ivMore);
            // Uses the same guards as the row tap; the view passed to onClickMore is the more
            // button itself, since the click parameter shadows the holder's view.
            ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    int position = application.baseConfig.getThumnail_config().getRealPosition(getAdapterPosition());
                    if (list.size() > position && listAudioViewPlaylistAdapterListener != null) {
                        listAudioViewPlaylistAdapterListener.onClickMore(view, list.get(position));
                    }
                }
            });

            // Only the light theme overrides the text colors and more icon; this happens once per
            // holder, not on bind.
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
            // The banner layout must contain a BannerNative with this id, otherwise the field is
            // null and loadAds fails on bind.
            bannerNative = view.findViewById(com.huyanh.base.R.id.bannerNative);
        }
    }
}
