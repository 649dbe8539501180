/*
 * Registers a content provider under the MediaStore authority, backed by an in-memory SQLite
 * database with video, audio and albums tables, and puts two videos copied from classpath fixtures
 * into the Movies folder. The tests open SelectVideoConvert to check the list and its filter, then
 * VideoConverter to turn a video's sound into an MP3 in the AudioConverted music folder. The MP3
 * is checked through its own bytes: its length from the frame header and LAME tag, and its
 * loudness by decoding it again with jump3r. Two more tests feed a video without sound and a
 * corrupted file, and expect a status message and no output file. Conversion and listing finish on
 * other threads, so waitFor polls while running the main looper.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VBRTagData;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/** Video list and filter, MP4 sound to MP3 and into the library, refusal of a silent video. */
@RunWith(RobolectricTestRunner.class)
public class VideoConverterTest {
    /** MediaStore stand-in: one SQLite table each for videos, songs and albums. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each fresh provider starts with empty
            // tables.
            db = SQLiteDatabase.create(null);
            // Columns are named after the MediaStore columns the screens query; SQLite accepts
            // them without declared types.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data, album, artist, _display_name, duration, _size)");
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data, title, _display_name, mime_type, _size, duration,"
                    + " album, artist, album_id, is_music, date_added, date_modified)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art)");
            return true;
        }

        private static String table(Uri uri) {
            // Routes by path: a uri with "/video/" goes to video, one with "/albums" to albums,
            // and every other uri, audio media included, to audio.
            return uri.getPath().contains("/video/") ? "video" : uri.getPath().contains("/albums") ? "albums" : "audio";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query(table(uri), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri; addVideo reads it back with ContentUris.parseId.
            return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A row's own uri (.../media/<id>) deletes that row alone.
            String id = uri.getLastPathSegment();
            // Any other uri applies the given selection to the whole table.
            return id.matches("\\d+") ? db.delete(table(uri), "_id = ?", new String[]{id}) : db.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Assigned in setUp, before any screen is built.
     */
    private Application app;
    /**
     * The folder the converter writes into; the tests expect it to hold nothing after a refused or
     * failed conversion.
     */
    private final File converted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered under MediaStore.AUTHORITY so the app's content-resolver calls on media uris
        // reach these tables; it must come before addVideo, which inserts through the resolver.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Two videos with durations of 1500 and 600 ms.
        addVideo("street_noise.mp4", "Café Sáng.mp4", 1500);
        addVideo("sound06s.mp4", "Đêm mưa.mp4", 600);
    }

    /**
     * Copies a classpath fixture into Movies under the given name, records it in the video table
     * and returns a VideoItem with that row's id and no album or artist.
     */
    private VideoItem addVideo(String fixture, String name, long duration) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        // The fixture is looked up next to this class; if it is missing the stream is null and
        // Files.copy throws.
        try (InputStream in = getClass().getResourceAsStream(fixture)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Video.Media.DATA, file.getPath());
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.DURATION, duration);
        // The size is taken from the file as copied; later writes to the file leave this value
        // unchanged.
        v.put(MediaStore.Video.Media.SIZE, file.length());
        Uri uri = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return new VideoItem(ContentUris.parseId(uri), file.getPath(), null, null, name, duration, file.length());
    }

    /** Runs the main looper until the background work of the screens gets there. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 20 ms, about 20 seconds; the sleep gives the worker threads real
        // time, and the idle runs whatever they posted.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition still false after the last round fails the test here.
        assertTrue(done.getAsBoolean());
    }

    private static ArrayList<String> rows(RecyclerView rv) {
        // A RecyclerView creates child rows only in a layout, so it is measured and laid out at a
        // fixed 360 by 640 px before the rows are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 360, 640);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_video_converter_tvName)).getText().toString());
        return names;
    }

    @Test
    public void listShowsTheVideosAndTheFilterIgnoresAccentsAndCase() throws Exception {
        SelectVideoConvert activity = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.activity_video_rcView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("[Café Sáng.mp4, Đêm mưa.mp4]", rows(rv).toString());

        activity.findViewById(R.id.activity_select_video_converter_actionbar_ivSearch).performClick();
        ((EditText) activity.findViewById(R.id.activity_select_video_converter_actionbar_etSearch)).setText("CAFE SANG");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("[Café Sáng.mp4]", rows(rv).toString());
        ((EditText) activity.findViewById(R.id.activity_select_video_converter_actionbar_etSearch)).setText("dem");
        // The count is 1 for both filters, so the wait is on the row text; a count check could
        // pass before the new filter applied.
        waitFor(() -> rows(rv).toString().equals("[Đêm mưa.mp4]"));
    }

    @Test
    public void tappedVideoIsConvertedToAnMp3OfItsSoundInTheAudioConvertedFolder() throws Exception {
        SelectVideoConvert list = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.activity_video_rcView);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // Laid out first so a first row exists to tap.
        rows(rv);
        rv.getChildAt(0).performClick();
        // The tap only records the intent for the converter screen, and the test builds that
        // screen from it.
        Intent intent = shadowOf(list).getNextStartedActivity();
        VideoConverter activity = Robolectric.buildActivity(VideoConverter.class, intent).setup().get();
        // The preview's texture, once destroyed, is left for its TextureView to free.
        TextureView preview = activity.findViewById(R.id.view_video_view_ext_tv);
        assertTrue(preview.getSurfaceTextureListener().onSurfaceTextureDestroyed(null));
        TextView status = activity.findViewById(R.id.activity_video_converter_tvStatus);
        activity.findViewById(R.id.activity_video_converter_btConvert).performClick();
        waitFor(() -> status.getText().toString().startsWith("Saved"));

        File mp3 = new File(converted, "Café Sáng.mp3");
        // The MP3 takes the video's name with an .mp3 extension, and the status shows its full
        // path.
        assertEquals(app.getString(R.string.video_converter_done, mp3.getAbsolutePath()), status.getText().toString());
        // Length from the MP3's own header and LAME tag: sample rate, frames, encoder delay and padding.
        byte[] b = Files.readAllBytes(mp3.toPath());
        VBRTagData tag = new VBRTag().getVbrTag(b);
        int version = (b[1] >> 3) & 3; // 3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5
        // Bits 2 and 3 of the third header byte pick the MPEG-1 rate, which is halved for MPEG-2
        // and quartered for MPEG-2.5; index 0 with version 2 gives 44100 >> 1 = 22050 Hz.
        int rate = new int[]{44100, 48000, 32000}[(b[2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        // Frames times samples per frame, minus the encoder's delay and padding, over the rate; at
        // 44100 Hz, 1.5 s is 66150 samples, and the 0.03 s tolerance is 1323 samples, just over
        // one frame.
        double seconds = (tag.frames * (version == 3 ? 1152 : 576) - tag.encDelay - tag.encPadding) / (double) rate;
        assertEquals(1.5, seconds, 0.03); // the edit list of street_noise.mp4 plays 1.5 s of its sound
        // Sound throughout: decoded again with jump3r's decoder, no tenth of a second is silent (or NaN).
        Common common = new Common();
        Interface intf = new Interface();
        intf.setModules(new VBRTag(), common);
        MPGLib mpg = new MPGLib();
        mpg.setModules(intf, common);
        MPGLib.mpstr_tag hip = mpg.hip_decode_init();
        // pcm has room for 1152 samples from each of the frames + 2 decode calls; only the left
        // channel is kept.
        float[] left = new float[1152], right = new float[1152], pcm = new float[(tag.frames + 2) * 1152];
        // One window is a tenth of a second of samples, 4410 at 44100 Hz, and the windows start
        // after both the encoder's and the decoder's delay.
        int n = 0, silent = 0, tenth = rate / 10, from = tag.encDelay + 529; // 529: the decoder's delay
        for (int i = 0; i < tag.frames + 2; i++)
            for (int got = mpg.hip_decode1_unclipped(hip, b, 0, i == 0 ? b.length : 0, left, right), j = 0; j < got; j++) pcm[n++] = left[j];
        // With 1.5 s this checks 15 windows, one after another, from the start of the sound.
        for (int t = 0; t < (int) (seconds * 10); t++) {
            double sum = 0;
            for (int k = from + t * tenth; k < from + (t + 1) * tenth; k++) sum += pcm[k] * pcm[k];
            // The test is negated so that a NaN root, which compares false, is counted as silent
            // too.
            if (!(Math.sqrt(sum / tenth) > 100)) silent++; // 100 of 32768: about -50 dB
        }
        assertEquals("silent tenths of " + (int) (seconds * 10), 0, silent);
        assertEquals(1, converted.list().length); // the temporary file is gone

        // The library groups songs by the absolute folder path, so the new MP3 appears only once
        // the converter has added it to the library.
        ArrayList<AudioData> folder = DataHolder.Companion.getInstance().getListMusicByFolder().get(converted.getAbsolutePath());
        assertEquals(1, folder.size());
        assertEquals("Café Sáng.mp3", folder.get(0).getDisplayName());
    }

    @Test
    public void videoWithoutSoundIsRefusedAndWritesNoFile() throws Exception {
        // A video with no sound track, passed straight to the converter screen in its intent.
        VideoItem silent = addVideo("nosound.mp4", "Silent.mp4", 1000);
        Intent intent = new Intent(app, VideoConverter.class).putExtra("videoItem", silent);
        VideoConverter activity = Robolectric.buildActivity(VideoConverter.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.activity_video_converter_tvStatus);
        activity.findViewById(R.id.activity_video_converter_btConvert).performClick();
        // A refusal never shows "Saved", so the wait is on the progress bar hiding instead.
        waitFor(() -> activity.findViewById(R.id.activity_video_converter_pb).getVisibility() == View.GONE);

        assertEquals(app.getString(R.string.video_converter_no_sound), status.getText().toString());
        // Passes whether the folder was never made or was made and left empty.
        assertFalse(converted.exists() && converted.list().length > 0);
    }

    @Test
    public void brokenVideoSaysTheConversionFailedAndWritesNoFile() throws Exception {
        VideoItem broken = addVideo("nosound.mp4", "Broken.mp4", 1000);
        // Replaces the copied file's content with eleven bytes, while the video row and the
        // VideoItem keep the fixture's size.
        Files.write(new File(broken.getData()).toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p', 1, 2, 3});
        VideoConverter activity = Robolectric.buildActivity(VideoConverter.class,
                new Intent(app, VideoConverter.class).putExtra("videoItem", broken)).setup().get();
        TextView status = activity.findViewById(R.id.activity_video_converter_tvStatus);
        activity.findViewById(R.id.activity_video_converter_btConvert).performClick();
        waitFor(() -> activity.findViewById(R.id.activity_video_converter_pb).getVisibility() == View.GONE);

        // A failure is shown as a status starting with "Conversion failed", and the wait ends when
        // the progress bar hides.
        assertTrue(status.getText().toString().startsWith("Conversion failed"));
        assertFalse(converted.exists() && converted.list().length > 0);
    }
}
