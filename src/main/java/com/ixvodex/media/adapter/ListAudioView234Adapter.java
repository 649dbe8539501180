/*
 * Shows grouped audio entries (ItemHome234) in a RecyclerView and places ad cells among them at
 * positions chosen by the application's thumbnail config. That config drives all three index
 * steps. getItemCount asks it for the row count, getItemViewType asks it which positions are ads,
 * and both binding and click handling map an adapter position back to a list index through
 * getRealPosition. The type field decides how a row's title and thumbnail are derived, and setType
 * can change it. Row taps go to a ListAudioView234AdapterListener with the underlying item.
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
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.setting.DataHolder;

import java.io.File;
import java.util.ArrayList;

public class ListAudioView234Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private BaseApplication application;
    private Context context;
    /**
     * Refers to the caller's list, not a copy, so changes the caller makes show up once the
     * adapter is notified; the constructor replaces this initial empty list.
     */
    private ArrayList<ItemHome234> list = new ArrayList<>();
    private ListAudioView234AdapterListener listAudioView234AdapterListener;
    /**
     * Selects the row style used in onBindViewHolder: 1 treats names as folder paths, 2 loads
     * artist art and 3 loads album art; any other value loads no thumbnail image.
     */
    private int type = 0;

    public ListAudioView234Adapter(Context context, ArrayList<ItemHome234> list, int type, ListAudioView234AdapterListener listAudioView234AdapterListener) {
        this.list = list;
        this.context = context;
        this.type = type;
        // The application context must be a BaseApplication or this cast throws
        // ClassCastException; the config, typeface and theme used by every method below come from
        // it.
        this.application = (BaseApplication) context.getApplicationContext();
        this.listAudioView234AdapterListener = listAudioView234AdapterListener;
    }

    /**
     * Only the type field changes here; rows already bound show the new type only after they are
     * rebound.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemCount() {
        // The row count comes from the config given the data size, so ad rows it adds are counted
        // together with data rows rather than returning list.size().
        return application.baseConfig.getThumnail_config().getSizeList(list.size());
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 marks an ad cell and 0 a data row; onCreateViewHolder and onBindViewHolder
        // both branch on these two values, so all three methods must stay in step.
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
        // Any view type other than 0 gets the native banner layout.
        return new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.huyanh.base.R.layout.banner_native_alone, parent, false));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // The adapter position also counts ad rows, so getRealPosition maps it before list is
            // indexed; the same mapped value gives the number shown in tvPosition.
            ItemHome234 item = list.get(application.baseConfig.getThumnail_config().getRealPosition(position));
            // For folder rows the name is a path, and when that path exists on disk only its last
            // segment is shown; for example, /storage/Music/Rock shows Rock. A missing path, or
            // any other type, shows the name unchanged.
            if (this.type == 1 && new File(item.getName()).exists()) {
                viewHolder.tvTitle.setText(new File(item.getName()).getName());
            } else {
                viewHolder.tvTitle.setText(item.getName());
            }
            // Shows a 1-based number, so a mapped index of 0 displays 1; concatenating with the
            // empty string turns the int into text.
            viewHolder.tvPosition.setText("" + (application.baseConfig.getThumnail_config().getRealPosition(position) + 1));
            // Each branch looks up the item's name in a DataHolder art map and loads the result
            // with a circle crop; the theme only chooses which placeholder drawable shows while
            // the image loads.
            if (this.type == 3) {
                if (application.isDarkTheme()) {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByAlbum().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_icon_album_default)).into(viewHolder.ivThumbnail);
                } else {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByAlbum().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_icon_album_default_dark)).into(viewHolder.ivThumbnail);
                }
            } else if (this.type == 2) {
                if (application.isDarkTheme()) {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByArtist().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_icon_artist_default)).into(viewHolder.ivThumbnail);
                } else {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByArtist().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_icon_artist_default_dark)).into(viewHolder.ivThumbnail);
                }
            } else if (this.type == 1) {
                if (application.isDarkTheme()) {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByFolder().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_folder)).into(viewHolder.ivThumbnail);
                } else {
                    Glide.with(context).load(DataHolder.Companion.getInstance().getFolderArtByFolder().get(item.getName())).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_folder_dark)).into(viewHolder.ivThumbnail);
                }
            }
            // The subtitle is the size of the item's own list followed by a localized word; for
            // example, 12 entries give "12 " plus that string.
            viewHolder.tvArtist.setText(item.getList().size() + " " + context.getString(R.string.list_audio_playlist_items));
        } else {
            AdsViewHolder viewHolder = (AdsViewHolder) holder;
            // Ad rows call loadAds on every bind, including when a recycled holder is bound again.
            viewHolder.bannerNative.loadAds();
        }
    }

    /**
     * Finds the row views and sets fonts and light-theme colors once, when the holder is created,
     * so rebinding does not change them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPosition, tvTitle, tvArtist;
        private ImageView ivThumbnail, ivMore;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns a negative value (NO_POSITION) while the holder
                    // is being removed or is not yet laid out, and taps at that time are ignored.
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    int position = application.baseConfig.getThumnail_config().getRealPosition(getAdapterPosition());
                    // The size check skips taps whose mapped index falls outside the current list,
                    // so a stale position cannot throw; a null listener is also allowed.
                    if (list.size() > position && listAudioView234AdapterListener != null) {
                        listAudioView234AdapterListener.onClick(list.get(position));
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
            // This adapter never shows the more button.
            ivMore.setVisibility(View.GONE);

            // Only the light theme overrides the layout's text colors; the dark theme keeps the
            // colors as inflated.
            if (!application.isDarkTheme()) {
                tvPosition.setTextColor(application.getColorDark());
                tvTitle.setTextColor(application.getColorDark());
                tvArtist.setTextColor(application.getColorDark());
            }
        }
    }

    class AdsViewHolder extends RecyclerView.ViewHolder {
        private BannerNative bannerNative;

        public AdsViewHolder(View view) {
            super(view);
            // The ad layout must contain a BannerNative with id bannerNative, otherwise the field
            // stays null and loadAds fails on bind.
            bannerNative = view.findViewById(com.huyanh.base.R.id.bannerNative);
        }
    }
}
