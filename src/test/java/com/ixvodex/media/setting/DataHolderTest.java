/*
 * Checks how DataHolder.loadMusic groups the songs it reads from MediaStore. A small in-memory
 * provider keeps inserted rows per URI path and answers queries with them. putSong adds three
 * songs in two folders, two albums and two artists, and one album-art row is added for album 10.
 * The test checks the sorted song list, the groups by first letter, album, artist and folder, and
 * which folder and album groups get art.
 */
package com.ixvodex.media.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.ixvodex.media.media.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DataHolderTest {
    /** Stand-in for the device's media provider: keeps the inserted rows of each table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Keyed by URI path, so song rows and album rows live in separate tables; selection and
         * sort order are ignored.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // The list for a path is made on its first insert; the URI comes back unchanged, with
            // no row id appended.
            tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(values);
            return uri;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An unknown path yields no rows.
            List<ContentValues> rows = tables.getOrDefault(uri.getPath(), new ArrayList<>());
            // Without a projection the columns are taken from the first row's keys, and with no
            // rows the cursor has no columns.
            String[] cols = projection != null ? projection
                    : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
            MatrixCursor cursor = new MatrixCursor(cols);
            for (ContentValues row : rows) {
                Object[] values = new Object[cols.length];
                // A requested column the row lacks comes back as null.
                for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void putSong(Application app, long id, String path, String album, String artist, long albumId) {
        ContentValues v = new ContentValues();
        v.put(Audio.Media._ID, id);
        v.put(Audio.Media.DATA, path);
        // The display name is the part after the last slash: "/sdcard/Music/rock/beta.mp3" gives
        // "beta.mp3".
        v.put(Audio.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        v.put(Audio.Media.SIZE, 1000);
        v.put(Audio.Media.DATE_ADDED, 0);
        v.put(Audio.Media.DATE_MODIFIED, 0);
        v.put(Audio.Media.ALBUM, album);
        v.put(Audio.Media.ARTIST, artist);
        v.put(Audio.Media.ALBUM_ID, albumId);
        app.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void mediaStoreSongsShowInEveryGrouping() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Folder rock holds beta and alpha in album Live (id 10); folder misc holds 9lives in
        // album Demo (id 20).
        putSong(app, 1, "/sdcard/Music/rock/beta.mp3", "Live", "Ann", 10);
        putSong(app, 2, "/sdcard/Music/rock/alpha.mp3", "Live", "Bob", 10);
        putSong(app, 3, "/sdcard/Music/misc/9lives.mp3", "Demo", "Ann", 20);
        // Art exists only for album id 10, so only Live's songs have a real art path.
        ContentValues art = new ContentValues();
        art.put(Audio.Albums._ID, 10);
        art.put(Audio.Albums.ALBUM_ART, "/sdcard/art/live.jpg");
        app.getContentResolver().insert(Audio.Albums.EXTERNAL_CONTENT_URI, art);

        DataHolder holder = DataHolder.Companion.getInstance();
        holder.loadMusic(app);

        ArrayList<String> names = new ArrayList<>();
        for (AudioData a : holder.getListMusicAllSorted()) names.add(a.getDisplayName());
        // 9lives sorts before alpha and beta, so a leading digit comes first.
        assertEquals("[9lives.mp3, alpha.mp3, beta.mp3]", names.toString());
        // 9lives lands under the "#" group and alpha under "A".
        assertEquals(1, holder.getListMusicByName().get("#").size());
        assertEquals(1, holder.getListMusicByName().get("A").size());
        assertEquals(2, holder.getListMusicByAlbum().get("Live").size());
        assertEquals(2, holder.getListMusicByArtist().get("Ann").size());
        // Both rock songs are in album 10, so the rock folder takes that album's art.
        assertEquals(2, holder.getListMusicByFolder().get("/sdcard/Music/rock").size());
        assertEquals("/sdcard/art/live.jpg", holder.getFolderArtByFolder().get("/sdcard/Music/rock"));
        // A song without art carries the string "null", and its group gets no art entry.
        assertEquals("null", holder.getListMusicByAlbum().get("Demo").get(0).getAlbumArt());
        assertFalse(holder.getFolderArtByAlbum().containsKey("Demo"));
    }
}
