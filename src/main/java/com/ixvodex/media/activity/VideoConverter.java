package com.ixvodex.media.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.view.VideoViewConverter;

import net.sourceforge.jaad.SampleBuffer;
import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.MP4InputStream;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Track;
import net.sourceforge.jaad.mp4.api.Type;
import net.sourceforge.jaad.mp4.boxes.Box;
import net.sourceforge.jaad.mp4.boxes.BoxTypes;
import net.sourceforge.jaad.mp4.boxes.impl.EditListBox;
import net.sourceforge.jaad.mp4.boxes.impl.HandlerBox;
import net.sourceforge.jaad.mp4.boxes.impl.MediaHeaderBox;
import net.sourceforge.jaad.mp4.boxes.impl.MovieHeaderBox;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.List;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.VbrMode;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Shows the VideoItem of the "videoItem" extra in a preview and turns its sound into an MP3 of the
 * same name in {@code <Music>/AudioConverted/}, which is then added to MediaStore and to the
 * library. A video without sound, or a failed conversion, is reported on screen and leaves no file.
 */
public class VideoConverter extends BaseActivity {
    /** Returned by {@link #convertToMp3} for a video that has no sound track. */
    static final long NO_SOUND = -1;

    private VideoItem videoItem;
    private VideoViewConverter videoViewConverter;
    private Button btConvert;
    private ProgressBar pb;
    private TextView tvStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_converter);
        App application = (App) baseApplication;
        videoItem = (VideoItem) getIntent().getSerializableExtra("videoItem");

        TextView tvTitle = findViewById(R.id.activity_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());
        ImageView ivBack = findViewById(R.id.activity_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(view -> onBackPressed());
        pb = findViewById(R.id.activity_video_converter_pb);
        tvStatus = findViewById(R.id.activity_video_converter_tvStatus);
        btConvert = findViewById(R.id.activity_video_converter_btConvert);
        btConvert.setOnClickListener(view -> convert());
        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            tvTitle.setTextColor(application.getColorDark());
            tvStatus.setTextColor(application.getColorDark());
        }

        videoViewConverter = findViewById(R.id.activity_video_converter_vvc);
        // A tap shows the controller; a second tap within 500 ms hides it.
        videoViewConverter.setOnClickListener(view -> videoViewConverter.showController(true));
        // Sets the name now; the video itself is loaded once the player has its surface.
        videoViewConverter.setVideoItem(videoItem);
        videoViewConverter.setVideoViewExtListener(() -> videoViewConverter.setVideoItem(videoItem));
    }

    private void convert() {
        btConvert.setEnabled(false);
        pb.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.video_converter_converting);
        videoViewConverter.pause();
        new Thread(() -> {
            String message;
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
            String name = videoItem.getDisplayName() != null ? videoItem.getDisplayName() : new File(videoItem.getData()).getName();
            if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
            File mp3 = new File(dir, name + ".mp3");
            File tmp = new File(dir, name + ".mp3.tmp");
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
                long duration = convertToMp3(new File(videoItem.getData()), tmp);
                if (duration == NO_SOUND) {
                    message = getString(R.string.video_converter_no_sound);
                } else {
                    if (!tmp.renameTo(mp3)) throw new IOException("cannot write " + mp3);
                    addToMediaStore(mp3, name, duration);
                    DataHolder.Companion.getInstance().loadMusic(getApplicationContext());
                    message = getString(R.string.video_converter_done, mp3.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e("error convert video: " + e);
                message = getString(R.string.video_converter_failed, String.valueOf(e.getMessage()));
            } finally {
                tmp.delete();
            }
            final String result = message;
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                pb.setVisibility(View.GONE);
                btConvert.setEnabled(true);
                tvStatus.setText(result);
            });
        }).start();
    }

    /** Lists the MP3 in MediaStore as music, replacing the row of an earlier file of that path. */
    private void addToMediaStore(File mp3, String title, long duration) {
        getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{mp3.getAbsolutePath()});
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis() / 1000;
        values.put(MediaStore.Audio.Media.DATA, mp3.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, mp3.getName());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.SIZE, mp3.length());
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.ALBUM, videoItem.getAlbum());
        values.put(MediaStore.Audio.Media.ARTIST, videoItem.getArtist());
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DATE_ADDED, now);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, now);
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Decodes the first sound track of an MP4 video (AAC, with JAAD) and encodes it to an MP3
     * file (with LAME's core from jump3r), keeping the part the track's edit list plays. Returns
     * the sound's length in ms, or {@link #NO_SOUND} when the video has no sound track, in which
     * case no file is written.
     */
    static long convertToMp3(File video, File mp3) throws IOException {
        MP4InputStream in = MP4InputStream.open(new RandomAccessFile(video, "r"));
        try {
            MP4Container container = new MP4Container(in);
            List<Track> tracks = container.getMovie().getTracks(Type.AUDIO);
            if (tracks.isEmpty()) return NO_SOUND;
            Track track = tracks.get(0);
            if (track.getCodec() != AudioTrack.AudioCodec.AAC)
                throw new IOException("unsupported sound: " + track.getCodec());
            Decoder decoder = Decoder.create(track.getDecoderSpecificInfo().getData());
            SampleBuffer buffer = new SampleBuffer(); // 16-bit samples, big-endian
            Mp3Writer writer = null;
            // Samples decoded so far, and the range [start, end) of them that is played.
            long position = 0, start = 0, end = -1;
            try {
                while (track.hasMoreFrames()) {
                    decoder.decodeFrame(track.readNextFrame().getData(), buffer);
                    int channels = buffer.getChannels();
                    if (writer == null) {
                        writer = new Mp3Writer(mp3, buffer.getSampleRate(), channels);
                        end = Long.MAX_VALUE;
                        // JAAD's tracks keep no edit list: read it from the boxes of the first sound track.
                        Box moov = null, trak = null;
                        for (Box box : container.getBoxes()) if (box.getType() == BoxTypes.MOVIE_BOX) moov = box;
                        for (Box box : moov.getChildren(BoxTypes.TRACK_BOX))
                            if (trak == null && ((HandlerBox) box.getChild(BoxTypes.MEDIA_BOX).getChild(BoxTypes.HANDLER_BOX)).getHandlerType() == HandlerBox.TYPE_SOUND) trak = box;
                        EditListBox edits = trak.hasChild(BoxTypes.EDIT_BOX) ? (EditListBox) trak.getChild(BoxTypes.EDIT_BOX).getChild(BoxTypes.EDIT_LIST_BOX) : null;
                        // (int): an empty edit's media time of -1 is read unsigned.
                        if (edits != null && edits.getMediaTime().length == 1 && (int) edits.getMediaTime()[0] >= 0) {
                            start = edits.getMediaTime()[0] * buffer.getSampleRate() / ((MediaHeaderBox) trak.getChild(BoxTypes.MEDIA_BOX).getChild(BoxTypes.MEDIA_HEADER_BOX)).getTimeScale();
                            end = start + edits.getSegmentDuration()[0] * buffer.getSampleRate() / ((MovieHeaderBox) moov.getChild(BoxTypes.MOVIE_HEADER_BOX)).getTimeScale();
                        }
                    }
                    ShortBuffer samples = ByteBuffer.wrap(buffer.getData()).asShortBuffer();
                    int frames = samples.remaining() / channels;
                    int from = (int) Math.max(0, start - position), to = (int) Math.min(frames, end - position);
                    position += frames;
                    if (to > from) writer.write(samples, channels, from, to);
                }
                if (writer == null) throw new IOException("the sound track is empty");
                writer.finish();
                return writer.written * 1000 / writer.sampleRate;
            } finally {
                if (writer != null) writer.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * LAME's encoder core wired by hand, as jump3r's own LameEncoder does, without its
     * javax.sound formats. Takes 16-bit samples; a mono source gives a mono MP3, more than two
     * channels keep the first two.
     */
    private static class Mp3Writer {
        private final Lame lame = new Lame();
        private final VBRTag vbr = new VBRTag();
        private final LameGlobalFlags gfp;
        private final RandomAccessFile out;
        private final int sampleRate;
        private long written = 0;
        private byte[] mp3Buffer = new byte[7200];

        Mp3Writer(File file, int sampleRate, int channels) throws IOException {
            this.sampleRate = sampleRate;
            GainAnalysis ga = new GainAnalysis();
            BitStream bs = new BitStream();
            Presets presets = new Presets();
            QuantizePVT qupvt = new QuantizePVT();
            Quantize qu = new Quantize();
            Version ver = new Version();
            ID3Tag id3 = new ID3Tag();
            Reservoir rv = new Reservoir();
            Takehiro tak = new Takehiro();
            MPGLib mpg = new MPGLib();
            Interface intf = new Interface();
            Common common = new Common();
            lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
            bs.setModules(ga, mpg, ver, vbr);
            id3.setModules(bs, ver);
            presets.setModules(lame);
            qu.setModules(bs, rv, qupvt, tak);
            qupvt.setModules(tak, rv, lame.enc.psy);
            rv.setModules(bs);
            tak.setModules(qupvt);
            vbr.setModules(lame, bs, ver);
            mpg.setModules(intf, common);
            intf.setModules(vbr, common);

            gfp = lame.lame_init();
            gfp.num_channels = Math.min(2, channels);
            gfp.in_samplerate = sampleRate;
            gfp.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
            gfp.VBR = VbrMode.vbr_default;
            gfp.VBR_q = 4;
            gfp.quality = 5;
            id3.id3tag_init(gfp);
            gfp.write_id3tag_automatic = false;
            if (lame.lame_init_params(gfp) < 0)
                throw new IOException("the MP3 encoder does not take " + sampleRate + " Hz, " + channels + " channels");
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
        }

        /** Encodes the frames [from, to) of interleaved 16-bit samples. */
        void write(ShortBuffer samples, int channels, int from, int to) throws IOException {
            int n = to - from;
            int[] left = new int[n], right = new int[n];
            for (int i = 0; i < n; i++) {
                int at = (from + i) * channels;
                left[i] = samples.get(at) << 16;
                right[i] = channels > 1 ? samples.get(at + 1) << 16 : left[i];
            }
            if (mp3Buffer.length < n * 5 / 4 + 7200) mp3Buffer = new byte[n * 5 / 4 + 7200];
            int length = lame.lame_encode_buffer_int(gfp, left, right, n, mp3Buffer, 0, mp3Buffer.length);
            if (length < 0) throw new IOException("MP3 encoding failed: " + length);
            out.write(mp3Buffer, 0, length);
            written += n;
        }

        /**
         * Flushes the encoder and fills in the first frame, kept free for the Xing/LAME tag that
         * gives players the length. jump3r's VBRTag.putVbrTag is not used: it looks for the tag's
         * place past an ID3v2 tag only when there is none, so it writes 10 bytes too far.
         */
        void finish() throws IOException {
            int length = lame.lame_encode_flush(gfp, mp3Buffer, 0, mp3Buffer.length);
            if (length < 0) throw new IOException("MP3 encoding failed: " + length);
            out.write(mp3Buffer, 0, length);
            byte[] tag = new byte[VBRTag.MAXFRAMESIZE];
            length = vbr.getLameTagFrame(gfp, tag);
            out.seek(0);
            out.write(tag, 0, length);
        }

        void close() throws IOException {
            lame.lame_close(gfp);
            out.close();
        }
    }
}
