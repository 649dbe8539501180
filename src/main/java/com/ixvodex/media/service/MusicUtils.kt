package com.ixvodex.media.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.converter.mp3player.videotomp3.R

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

    /** Seconds as "m:ss", or "h:mm:ss" from one hour on. */
    fun makeTimeString(context: Context, secs: Long): String {
        val format = context.getString(if (secs < 3600) R.string.durationformatshort else R.string.durationformatlong)
        return String.format(format, secs / 3600, secs / 60, secs / 60 % 60, secs, secs % 60)
    }
}
