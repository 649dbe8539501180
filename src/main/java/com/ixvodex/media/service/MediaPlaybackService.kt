/*
 * Plays a queue of MediaStore audio ids through one MediaPlayer and shapes its sound with a device
 * equaliser attached to that player's audio session. Bound screens drive it through ServiceStub,
 * and the notification's buttons reach it as commands in onStartCommand; both paths end in play,
 * pause, next, prev and startAt. The shared state is queue, playPos and loadedId: play resumes
 * only while loadedId matches queue[playPos], and otherwise loads that entry afresh. Every load,
 * pause and stop refreshes the notification and the foreground state before the screens are told
 * what changed.
 */
package com.ixvodex.media.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.audiofx.Equalizer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.MediaStore
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.app.App
import com.ixvodex.media.manager.Settings
import com.ixvodex.media.setting.model.Setting
import java.util.Random
import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * Plays a queue of MediaStore audio ids with one MediaPlayer. It runs in the app's process; its
 * binder is the IMediaPlaybackService the screens call. Every change of state is announced with a
 * local broadcast of one of the companion actions.
 */
class MediaPlaybackService : Service() {
    companion object {
        /** Playback started or resumed. */
        val PLAY_ACTION = "com.ixvodex.media.service.PLAY"
        /**
         * Sent after a pause, a stop, a failed load or the end of the queue, so screens show the
         * paused state.
         */
        val PAUSE_ACTION = "com.ixvodex.media.service.PAUSE"
        /**
         * Sent after NEW_PLAY_ACTION and PLAY_ACTION when next, or the end of a song, moves on to
         * another entry.
         */
        val NEXT_ACTION = "com.ixvodex.media.service.NEXT"
        /**
         * Sent after NEW_PLAY_ACTION and PLAY_ACTION when prev moves back.
         */
        val PREVIOUS_ACTION = "com.ixvodex.media.service.PREVIOUS"
        /** A song was loaded and started. */
        val NEW_PLAY_ACTION = "com.ixvodex.media.service.NEW_PLAY"

        // Commands sent by the notification buttons to onStartCommand.
        private const val CMD_PREV = "com.ixvodex.media.service.CMD_PREV"
        private const val CMD_TOGGLE = "com.ixvodex.media.service.CMD_TOGGLE"
        private const val CMD_NEXT = "com.ixvodex.media.service.CMD_NEXT"
        private const val CHANNEL_ID = "playback"
        // OverlayServiceYoutube uses notification id 1.
        private const val NOTIFICATION_ID = 2

        /**
         * Only the none value is compared, so any other shuffle mode makes nextPos and prevPos
         * pick random indexes.
         */
        private const val SHUFFLE_NONE = 0
        private const val REPEAT_NONE = 0
        /**
         * Repeat 2 (all) needs no constant: nextPos and prevPos wrap for any mode other than none,
         * and only 1 replays the same entry in onSongEnd.
         */
        private const val REPEAT_CURRENT = 1

        // Centre frequencies (Hz) of the seven bands of updateEQ.
        private val EQ_FREQS = doubleArrayOf(60.0, 150.0, 400.0, 1000.0, 3000.0, 8000.0, 16000.0)
    }

    /**
     * Created in onCreate, and released and set to null in onDestroy; methods that find it null do
     * nothing.
     */
    private var player: MediaPlayer? = null
    /**
     * Null when the device offers no equaliser, and applyEffects then returns at once.
     */
    private var equalizer: Equalizer? = null
    private var queue = LongArray(0)
    /**
     * Index of the current entry in queue; -1 until something is played or enqueued.
     */
    private var playPos = -1
    // The id whose file is loaded in the player, -1 for none.
    private var loadedId = -1L
    private var shuffleMode = SHUFFLE_NONE
    private var repeatMode = REPEAT_NONE
    private val random = Random()

    /**
     * Band gains in dB, in the order of EQ_FREQS, as last sent by updateEQ.
     */
    private val eqGains = DoubleArray(7)
    /**
     * Bass corner frequency in Hz; 0 or less leaves the low shelf out of applyEffects, and
     * trebleLevel works the same way.
     */
    private var bassLevel = 0.0
    private var bassGain = 0.0
    private var trebleLevel = 0.0
    private var trebleGain = 0.0
    /**
     * Kept so that startAt applies the balance to each newly loaded song.
     */
    private var leftVolume = 1f
    private var rightVolume = 1f

    private val binder = ServiceStub()

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Headphones were pulled out: the sound would now come from the speaker.
            if (setting()?.pausePauseWhenHeadsetPlugOut == true && isPlaying()) pause()
        }
    }

    /**
     * The equaliser must exist before sendStoredEq runs, because the stored gains reach the device
     * only through applyEffects.
     */
    override fun onCreate() {
        super.onCreate()
        val mp = MediaPlayer()
        // Fires when a song plays to its end and decides between the sleep timer, repeat, the next
        // entry or stopping.
        mp.setOnCompletionListener { onSongEnd() }
        player = mp
        try {
            equalizer = Equalizer(0, mp.audioSessionId)
        } catch (e: Exception) {
            // No equaliser on this device: the band, bass and treble calls then change nothing.
        }
        setting()?.let {
            shuffleMode = it.shuffleMode
            repeatMode = it.repeatMode
            if (it.eqEnable) MusicUtils.sendStoredEq(binder, it)
        }
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            CMD_PREV -> prev()
            CMD_NEXT -> next()
            // The toggle reads the live player state at the moment the button is pressed.
            CMD_TOGGLE -> if (isPlaying()) pause() else play()
        }
        // Not sticky: if the system kills the service, it is not recreated just to replay a
        // command.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(noisyReceiver)
        equalizer?.release()
        equalizer = null
        player?.release()
        player = null
        loadedId = -1
        super.onDestroy()
    }

    /**
     * Any failure to get the setting gives null, so callers skip the steps that depend on it.
     */
    private fun setting(): Setting? = try {
        Setting.getInstance(null)
    } catch (e: Exception) {
        null
    }

    private fun send(action: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
    }

    fun isPlaying(): Boolean = player?.isPlaying == true

    /** Loads queue[pos] and starts it; a file that cannot be opened leaves the player empty. */
    private fun startAt(pos: Int, action: String?) {
        val mp = player ?: return
        // Out-of-range positions, including -1, are ignored and leave all state untouched.
        if (pos !in queue.indices) return
        playPos = pos
        mp.reset()
        // loadedId is cleared before opening so that a failed open leaves play() seeing nothing
        // loaded and lets updateNotification remove the notification.
        loadedId = -1
        try {
            mp.setDataSource(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, queue[pos]))
            mp.prepare()
        } catch (e: Exception) {
            // With loadedId at -1, this removes the notification and leaves the foreground.
            updateNotification()
            send(PAUSE_ACTION)
            return
        }
        // Only a successful prepare marks the id as loaded, which later lets play() resume instead
        // of reloading.
        loadedId = queue[pos]
        mp.setVolume(leftVolume, rightVolume)
        mp.start()
        updateNotification()
        // The broadcasts go in this order: NEW_PLAY, PLAY, then the caller's action if there is
        // one.
        send(NEW_PLAY_ACTION)
        send(PLAY_ACTION)
        if (action != null) send(action)
    }

    fun play() {
        val mp = player ?: return
        if (playPos !in queue.indices) return
        // Another id at playPos means the queue was replaced, the load failed or the player was
        // stopped. Example: after enqueueNoAction sets a new queue, the first play loads
        // queue[position].
        if (loadedId != queue[playPos]) {
            startAt(playPos, null)
            return
        }
        mp.start()
        updateNotification()
        send(PLAY_ACTION)
    }

    fun pause() {
        val mp = player ?: return
        // Pausing an idle player is skipped, but the notification and the broadcast still go out.
        if (mp.isPlaying) mp.pause()
        updateNotification()
        send(PAUSE_ACTION)
    }

    /**
     * Clears the player, removes the notification and ends the service; queue and playPos are
     * kept.
     */
    fun stop() {
        player?.reset()
        loadedId = -1
        stopForeground(true)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(NOTIFICATION_ID)
        send(PAUSE_ACTION)
        stopSelf()
    }

    /**
     * The index after the current one, -1 for none. Shuffle picks any index; otherwise the end of the
     * queue wraps to the start only when repeat is on (the same rules as App's YouTube queue).
     */
    private fun nextPos(): Int {
        // Example: three entries at playPos 2 with no shuffle give -1 when repeat is none and 0
        // when it is 1 or 2. Shuffle may pick the current index again.
        if (queue.isEmpty()) return -1
        if (shuffleMode != SHUFFLE_NONE) return random.nextInt(queue.size)
        if (playPos < queue.size - 1) return playPos + 1
        return if (repeatMode != REPEAT_NONE) 0 else -1
    }

    /**
     * Mirrors nextPos: at index 0, repeat wraps to the last entry; otherwise the result is -1.
     */
    private fun prevPos(): Int {
        if (queue.isEmpty()) return -1
        if (shuffleMode != SHUFFLE_NONE) return random.nextInt(queue.size)
        if (playPos > 0) return playPos - 1
        return if (repeatMode != REPEAT_NONE) queue.size - 1 else -1
    }

    fun next() {
        val pos = nextPos()
        // A result of -1 means there is no next entry, so nothing changes and the current song
        // carries on.
        if (pos >= 0) startAt(pos, NEXT_ACTION)
    }

    fun prev() {
        val pos = prevPos()
        if (pos >= 0) startAt(pos, PREVIOUS_ACTION)
    }

    private fun onSongEnd() {
        // The sleep timer ran out in "last one" mode: the app closes now that the song is over.
        if (Settings.isTurnOff()) {
            val app = application
            // Closes through App.turnOff when the application is an App; otherwise the service
            // stops itself.
            if (app is App) app.turnOff() else stop()
            return
        }
        // Repeat 1 replays the same entry; repeat 2 falls through to nextPos, which wraps to 0.
        if (repeatMode == REPEAT_CURRENT) {
            startAt(playPos, null)
            return
        }
        val pos = nextPos()
        if (pos >= 0) {
            startAt(pos, NEXT_ACTION)
        } else {
            // End of the queue: loadedId still names the finished song, and screens are told
            // playback paused.
            updateNotification()
            send(PAUSE_ACTION)
        }
    }

    private fun moveQueueItem(from: Int, to: Int) {
        // Out-of-range or equal indexes leave the queue unchanged.
        if (from !in queue.indices || to !in queue.indices || from == to) return
        val list = queue.toMutableList()
        list.add(to, list.removeAt(from))
        queue = list.toLongArray()
        // Example: with queue a b c d e playing c (2), moving 0 to 3 gives b c d a e, and c goes
        // to 1 because it lay in from+1..to. Moving 4 to 1 instead gives a e b c d, and c goes to
        // 3.
        playPos = when {
            playPos == from -> to
            playPos in (from + 1)..to -> playPos - 1
            playPos in to until from -> playPos + 1
            else -> playPos
        }
    }

    /** The gain (dB) of the seven-band curve at hz, interpolated on a log scale. */
    private fun curveAt(hz: Double): Double {
        // Below 60 Hz the first gain holds, and at or above 16 kHz the last one does.
        if (hz <= EQ_FREQS[0]) return eqGains[0]
        for (i in 0 until EQ_FREQS.size - 1) {
            if (hz < EQ_FREQS[i + 1]) {
                // t is the position between the two neighbouring bands on a log axis. Example: 250
                // Hz between 150 and 400 gives t ≈ 0.52, so gains of 0 and 4 dB give about 2.1 dB.
                val t = ln(hz / EQ_FREQS[i]) / ln(EQ_FREQS[i + 1] / EQ_FREQS[i])
                return eqGains[i] + t * (eqGains[i + 1] - eqGains[i])
            }
        }
        return eqGains[6]
    }

    /**
     * Sets every band of the device equaliser from the seven-band curve plus the bass and treble
     * shelves. A shelf gives its full gain far on its side of the corner and half at the corner.
     */
    private fun applyEffects() {
        val eq = equalizer ?: return
        try {
            // The device's limits in millibels, used to clamp each band.
            val range = eq.bandLevelRange
            var flat = true
            for (band in 0 until eq.numberOfBands) {
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz.
                val hz = eq.getCenterFreq(band.toShort()) / 1000.0
                var db = curveAt(hz)
                // Low shelf: gain / (1 + (f/corner)²). Example: with a 100 Hz corner and 6 dB, a
                // 100 Hz band gets 3 dB and a 1 kHz band about 0.06 dB.
                if (bassLevel > 0) db += bassGain / (1 + (hz / bassLevel) * (hz / bassLevel))
                // The high shelf mirrors this: full gain well above the corner and half at it.
                if (trebleLevel > 0) db += trebleGain / (1 + (trebleLevel / hz) * (trebleLevel / hz))
                // Converts dB to millibels, rounded and clamped; 2.08 dB becomes 208.
                val mb = (db * 100).roundToInt().coerceIn(range[0].toInt(), range[1].toInt())
                if (mb != 0) flat = false
                eq.setBandLevel(band.toShort(), mb.toShort())
            }
            // The equaliser is switched off when every band rounds to 0 mB.
            eq.enabled = !flat
        } catch (e: Exception) {
        }
    }

    /** Shows the playing song with previous, play/pause and next buttons; foreground while playing. */
    private fun updateNotification() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Nothing is loaded, so the service leaves the foreground and removes the notification.
        if (loadedId < 0) {
            stopForeground(true)
            nm.cancel(NOTIFICATION_ID)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; creating the same channel again on each
            // update is allowed.
            nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
        }
        var title = ""
        var artist = ""
        try {
            // Title and artist stay empty when the row is missing or the query fails.
            contentResolver.query(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, loadedId),
                    arrayOf(MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST), null, null, null)?.use {
                if (it.moveToFirst()) {
                    title = it.getString(0) ?: ""
                    artist = it.getString(1) ?: ""
                }
            }
        } catch (e: Exception) {
        }
        val playing = isPlaying()
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(if (playing) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause)
                .setContentTitle(title)
                .setContentText(artist)
                .setOnlyAlertOnce(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.player_prev), command(CMD_PREV))
                .addAction(if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                        getString(if (playing) R.string.player_pause else R.string.player_play), command(CMD_TOGGLE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.player_next), command(CMD_NEXT))
        // The service is in the foreground only while playing; when paused, the notification stays
        // but the foreground is dropped.
        if (playing) {
            startForeground(NOTIFICATION_ID, builder.build())
        } else {
            stopForeground(false)
            nm.notify(NOTIFICATION_ID, builder.build())
        }
    }

    /**
     * A distinct request code for each action keeps the three button intents apart.
     */
    private fun command(action: String): PendingIntent =
            PendingIntent.getService(this, action.hashCode(), Intent(this, MediaPlaybackService::class.java).setAction(action), PendingIntent.FLAG_UPDATE_CURRENT)

    /** The binder handed to bound clients; it calls straight into the service. */
    inner class ServiceStub : Binder(), IMediaPlaybackService {
        // Returns a copy, so callers cannot change the service's queue.
        override fun getQueue(): LongArray = this@MediaPlaybackService.queue.copyOf()
        override fun getQueuePosition(): Int = playPos
        // Starts that entry at once; an out-of-range index does nothing.
        override fun setQueuePosition(index: Int) = startAt(index, null)
        override fun moveQueueItem(from: Int, to: Int) = this@MediaPlaybackService.moveQueueItem(from, to)
        override fun enqueueNoAction(list: LongArray, position: Int) {
            // Leaves loadedId alone, so the current song keeps playing until play() or a load
            // picks up the new queue.
            this@MediaPlaybackService.queue = list.copyOf()
            playPos = position
        }

        override fun play() = this@MediaPlaybackService.play()
        override fun pause() = this@MediaPlaybackService.pause()
        override fun next() = this@MediaPlaybackService.next()
        override fun prev() = this@MediaPlaybackService.prev()
        override fun stop() = this@MediaPlaybackService.stop()
        override fun isPlaying(): Boolean = this@MediaPlaybackService.isPlaying()
        // Returns 0 while nothing is loaded instead of asking an empty player.
        override fun position(): Long = if (loadedId < 0) 0 else player?.currentPosition?.toLong() ?: 0
        override fun duration(): Long = if (loadedId < 0) 0 else player?.duration?.toLong() ?: 0
        override fun setShuffleMode(mode: Int) {
            shuffleMode = mode
        }

        override fun setRepeatMode(mode: Int) {
            repeatMode = mode
        }

        override fun updateEQ(b60: Double, b150: Double, b400: Double, b1k: Double, b3k: Double, b8k: Double, b16k: Double) {
            doubleArrayOf(b60, b150, b400, b1k, b3k, b8k, b16k).copyInto(eqGains)
            // Each update recomputes every device band from all the stored effects, so the EQ,
            // bass and treble calls combine.
            applyEffects()
        }

        override fun updateBass(level: Double, gain: Double) {
            bassLevel = level
            bassGain = gain
            applyEffects()
        }

        override fun updateTreble(level: Double, gain: Double) {
            trebleLevel = level
            trebleGain = gain
            applyEffects()
        }

        override fun updateLeftRight(left: Double, right: Double) {
            leftVolume = left.toFloat()
            rightVolume = right.toFloat()
            // Also kept so that startAt applies the balance again on the next load.
            player?.setVolume(leftVolume, rightVolume)
        }
    }
}
