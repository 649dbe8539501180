package com.ixvodex.media.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting

/**
 * Holds the bound playback service for the whole app, and formats play times.
 */
object MusicUtils {
    /** The bound MediaPlaybackService, or null while none is bound. */
    var sService: IMediaPlaybackService? = null

    private val connections = HashMap<Context, ServiceConnection>()

    /**
     * Starts MediaPlaybackService, so that it outlives its screens, and binds [context] to it.
     * sService is set once the binding is made; [callback] then hears of it too.
     */
    fun bindToService(context: Context, callback: ServiceConnection? = null): Boolean {
        val intent = Intent(context, MediaPlaybackService::class.java)
        context.startService(intent)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                sService = service as? IMediaPlaybackService
                callback?.onServiceConnected(name, service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                sService = null
                callback?.onServiceDisconnected(name)
            }
        }
        connections[context] = connection
        return context.bindService(intent, connection, 0)
    }

    fun unbindFromService(context: Context) {
        val connection = connections.remove(context) ?: return
        context.unbindService(connection)
        if (connections.isEmpty()) sService = null
    }

    /** Sends the stored preset's bands and the stored treble and bass, as the EQ switch does when turned on. */
    fun sendStoredEq(service: IMediaPlaybackService, setting: Setting) {
        EqSetting.getInstance(null).firstOrNull { it.id == setting.eqPreset }?.run {
            service.updateEQ(eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k)
        }
        service.updateTreble((18000 + 400 * (setting.trebleRange + 5)).toDouble(), setting.trebleGain.toDouble())
        service.updateBass((20 + 20 * (setting.bassRange + 5)).toDouble(), setting.bassGain.toDouble())
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    fun makeTimeString(context: Context, secs: Long): String {
        val format = context.getString(if (secs < 3600) R.string.durationformatshort else R.string.durationformatlong)
        return String.format(format, secs / 3600, secs / 60, secs / 60 % 60, secs, secs % 60)
    }
}
