/*
 * Builds two parallel records of the playlist's songs: `original`, the ids it holds on opening,
 * and `checked`, which starts as a copy and grows or shrinks as rows are tapped. The rows are the
 * whole sorted library, each wrapped with its own checked flag. `toggle` keeps a row's flag and
 * `checked` in step, and refreshes the label. The Add button diffs `checked` against `original`
 * and applies only the differences to the playlist. Nothing is written to the playlist before Add.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Playlist;

import java.util.ArrayList;

/**
 * Picks the songs of a local playlist (Long extra "playlistId") from the whole library; its songs
 * start checked. Add saves the checked set: unchecked songs leave the playlist, newly checked ones
 * join its end in the order they were checked; the result is RESULT_OK. Back leaves it as it was.
 */
public class AddSongActivity extends BaseActivity {
    private Playlist playlist;
    private final ArrayList<AudioDataExt> list = new ArrayList<>();
    /** The checked song ids: the playlist's own first, then each newly checked one. */
    private final ArrayList<Long> checked = new ArrayList<>();
    /**
     * The playlist's song ids as they were when the screen opened; Add compares `checked` against
     * this to find removals and additions.
     */
    private final ArrayList<Long> original = new ArrayList<>();
    private TextView tvAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        // A missing extra gives 0, which matches only a playlist whose id is 0.
        long id = getIntent().getLongExtra("playlistId", 0);
        // Builds a database handle and scans the playlists `Playlist.getInstance` returns for the
        // one with the requested id.
        for (Playlist item : Playlist.getInstance(Room.databaseBuilder(baseActivity, AppDatabase.class, "database").build().playlistDao(), baseActivity, false)) {
            if (item.getId() == id) {
                playlist = item;
                break;
            }
        }
        // With no matching playlist the screen closes without calling `setResult`, so the caller
        // gets `RESULT_CANCELED`.
        if (playlist == null) {
            finish();
            return;
        }
        for (AudioData audioData : playlist.listAudioData()) {
            original.add(audioData.getId());
        }
        // Copying rather than aliasing keeps `original` fixed while `checked` changes; the
        // playlist's own order stays first, so new ids land after it.
        checked.addAll(original);
        // A playlist song absent from the library gets no row but stays in `checked`, so it counts
        // in the label and is never removed by Add.
        for (AudioData audioData : DataHolder.Companion.getInstance().getListMusicAllSorted()) {
            list.add(new AudioDataExt(audioData, checked.contains(audioData.getId())));
        }

        TextView tvTitle = findViewById(R.id.activity_add_song_tvTitle);
        tvTitle.setText(playlist.getName());
        findViewById(R.id.activity_add_song_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvAdd = findViewById(R.id.activity_add_song_tvAdd);
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removals run first, then additions in check order. Example: original [5, 7] and
                // checked [7, 9] remove 5 and append 9, giving [7, 9].
                for (Long songId : original) {
                    if (!checked.contains(songId)) playlist.remove(songId);
                }
                for (Long songId : checked) {
                    if (!original.contains(songId)) playlist.append(songId);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        updateTvAdd();
        RecyclerView rcView = findViewById(R.id.activity_add_song_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(new Adapter());
    }

    /**
     * Checking appends the id to the end of `checked`, and unchecking removes its entry.
     * Unchecking and rechecking a playlist song therefore removes it and appends it again at the
     * end.
     */
    private void toggle(int position) {
        AudioDataExt item = list.get(position);
        item.setChecked(!item.isChecked());
        if (item.isChecked()) {
            checked.add(item.getAudioData().getId());
        } else {
            checked.remove(item.getAudioData().getId());
        }
        updateTvAdd();
    }

    /** The add label with the number of checked songs in place of "xxxxxx". */
    private void updateTvAdd() {
        tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx", checked.size() + ""));
    }

    class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(baseActivity).inflate(R.layout.item_add_song, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            AudioDataExt item = list.get(position);
            holder.tvName.setText(item.getAudioData().getDisplayName());
            holder.tvArtist.setText(item.getAudioData().getArtist());
            // Rows are recycled, so the box is always set from the item's flag rather than left
            // from a previous row.
            holder.cb.setChecked(item.isChecked());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView tvName, tvArtist;
        final CheckBox cb;

        Holder(View v) {
            super(v);
            tvName = v.findViewById(R.id.item_add_song_tvName);
            tvArtist = v.findViewById(R.id.item_add_song_tvArtist);
            cb = v.findViewById(R.id.item_add_song_cb);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A holder with no adapter position (-1) is being removed or rebound, so the
                    // click is ignored.
                    if (getAdapterPosition() < 0) return;
                    toggle(getAdapterPosition());
                    // The box is set directly from the toggled item instead of notifying the
                    // adapter, so the row is not rebound.
                    cb.setChecked(list.get(getAdapterPosition()).isChecked());
                }
            });
        }
    }
}
