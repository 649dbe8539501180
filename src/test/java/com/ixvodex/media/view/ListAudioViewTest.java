/*
 * Drives ListAudioView, the library page that lists songs from a grouping map, on a 360x1600 dp
 * screen tall enough for the rows the tests read to be laid out. loadLibrary puts four songs into
 * the media provider that VideoConverterTest supplies and loads them into DataHolder. Each test
 * hands the page one grouping and a type number (3 for albums, 4 for names), taps rows, and checks
 * header and file-name text, back navigation, and the audio, type and folder each tap reports
 * through the addOnClickFile listener.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.VideoConverterTest;
import com.ixvodex.media.adapter.ListAudioView234Adapter;
import com.ixvodex.media.setting.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ListAudioViewTest {
    /**
     * Each tap is recorded as "display name, type, folder", joined by spaces.
     */
    private final ArrayList<String> taps = new ArrayList<>();
    private FragmentActivity activity;
    private ListAudioView page;
    private RecyclerView rc;

    private static void song(long id, String folder, String name, String album, String artist) {
        ContentValues v = new ContentValues();
        v.put(Audio.Media._ID, id);
        v.put(Audio.Media.DATA, folder + "/" + name);
        v.put(Audio.Media.DISPLAY_NAME, name);
        v.put(Audio.Media.SIZE, 1000);
        v.put(Audio.Media.DATE_ADDED, 0);
        v.put(Audio.Media.DATE_MODIFIED, 0);
        v.put(Audio.Media.ALBUM, album);
        v.put(Audio.Media.ARTIST, artist);
        // Every song gets album id 0, and IS_MUSIC is set to 1.
        v.put(Audio.Media.ALBUM_ID, 0);
        v.put(Audio.Media.IS_MUSIC, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Four songs in MediaStore: albums Demo (9lives, Café Olé) and Live (alpha, beta); read into the library. */
    public static void loadLibrary() {
        Robolectric.setupContentProvider(VideoConverterTest.Media.class, MediaStore.AUTHORITY);
        song(1, "/sdcard/Music/rock", "beta.mp3", "Live", "Ann");
        song(2, "/sdcard/Music/rock", "alpha.mp3", "Live", "Bob");
        song(3, "/sdcard/Music/misc", "9lives.mp3", "Demo", "Ann");
        // The accented name must fall under the "C" section, as the second test checks.
        song(4, "/sdcard/Music/misc", "Café Olé.mp3", "Demo", "Zoé");
        DataHolder.Companion.getInstance().loadMusic(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() {
        loadLibrary();
        activity = Robolectric.setupActivity(FragmentActivity.class);
        page = new ListAudioView(activity, null);
        page.addOnClickFile((audio, type, folder) -> taps.add(audio.getDisplayName() + " " + type + " " + folder));
        activity.setContentView(page);
        // The page's view is the RecyclerView the tests read.
        rc = (RecyclerView) page.getView();
    }

    private RecyclerView.ViewHolder row(int position) {
        // Drains the looper first so pending adapter changes are bound before the holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return rc.findViewHolderForAdapterPosition(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedAlbumOpensItsSongsAndBackClosesIt() {
        // With type 3, album groups are listed; Live is at position 1.
        page.setFileList(DataHolder.Companion.getInstance().getListMusicByAlbum(), 3);
        assertEquals("Live", text(1, R.id.list_audio_file_library_item_tvTitle));
        // Tapping an album opens its songs: a "Live" header at row 0, then alpha and beta.
        row(1).itemView.performClick();

        assertEquals("Live", text(0, R.id.headerText));
        assertEquals("alpha.mp3", text(1, R.id.fileName));
        row(2).itemView.performClick();
        // The reported folder is the group key "Live", not the song's directory.
        assertEquals("[beta.mp3 3 Live]", taps.toString());

        // The first back closes the album, returns 1 and restores the grouped adapter; the second
        // has nothing to close and returns 0.
        assertEquals(1, page.onClickBack());
        assertTrue(rc.getAdapter() instanceof ListAudioView234Adapter);
        assertEquals(0, page.onClickBack());
    }

    /** Each section takes a header and its songs, no footer; a tap reports the song of its own section. */
    @Test
    public void allSongsPositionsMapToTheirSections() {
        page.setFileList(DataHolder.Companion.getInstance().getListMusicByName(), 4);
        // Four headers (#, A, B, C) plus four songs gives 8 rows.
        assertEquals(8, rc.getAdapter().getItemCount());
        assertEquals("#", text(0, R.id.headerText));
        assertEquals("9lives.mp3", text(1, R.id.fileName));
        assertEquals("A", text(2, R.id.headerText));
        assertEquals("B", text(4, R.id.headerText));
        assertEquals("beta.mp3", text(5, R.id.fileName));
        assertEquals("C", text(6, R.id.headerText));
        assertEquals("Café Olé.mp3", text(7, R.id.fileName));
        // Row 5 is beta under B and row 3 is alpha under A, so each tap reports its own section's
        // letter.
        row(5).itemView.performClick();
        row(3).itemView.performClick();
        assertEquals("[beta.mp3 4 B, alpha.mp3 4 A]", taps.toString());
    }
}
