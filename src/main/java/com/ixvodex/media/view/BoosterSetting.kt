/*
 * Shows the bass and treble controls and a balance bar. Their bass and treble values are kept in
 * the shared Setting, and values go to the playback service only while the equaliser is on. Every
 * listener gets the Setting through setting() and is skipped while refreshing is set. onResume
 * copies the stored values back into the controls. Balance is only sent, never stored.
 */
package com.ixvodex.media.view

import android.content.Context
import android.os.RemoteException
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.ext.Croller
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.model.Setting

/**
 * The player's bass page: bass and treble range bars and gain knobs, and the left/right balance,
 * with the values and formulas of the full EQ screen. They act only while the equaliser is on.
 */
class BoosterSetting(context: Context) : LinearLayout(context) {
    /**
     * Set only while onResume writes stored values into the controls, so the listeners fired then
     * do not save them again.
     */
    private var refreshing = false
    private val bassRange: SeekBar
    private val bassGain: Croller
    private val trebleRange: SeekBar
    private val trebleGain: Croller
    private val balance: SeekBar

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_booster, this, true)
        bassRange = findViewById(R.id.bassRange)
        bassGain = findViewById(R.id.bassGain)
        trebleRange = findViewById(R.id.trebleRange)
        trebleGain = findViewById(R.id.trebleGain)
        balance = findViewById(R.id.boostLeftRight)
        // The stored range is progress minus 5, so progress 3 stores -2, and onResume adds the 5
        // back.
        bassRange.setOnSeekBarChangeListener(seekListener { setting ->
            setting.setBassRange(bassRange.progress - 5)
            // sendBass reads the controls, not the Setting; while the equaliser is off it sends
            // nothing, though the value above is still saved.
            sendBass(setting)
        })
        trebleRange.setOnSeekBarChangeListener(seekListener { setting ->
            setting.setTrebleRange(trebleRange.progress - 5)
            sendTreble(setting)
        })
        balance.setOnSeekBarChangeListener(seekListener { setting ->
            if (setting.eqEnable) {
                // The side the thumb moves away from is scaled by the ratio of the two parts.
                val p = balance.progress.toDouble()
                // The parts on each side of 10. For example, p 15 gives other 5, left 5/15 ≈ 0.33
                // and right 1.0. The divisor is the larger part, so p 0 or 20 silences one side
                // without dividing by zero.
                val other = 20 - p
                val left = if (p > other) other / p else 1.0
                val right = if (p < other) p / other else 1.0
                try {
                    MusicUtils.sService?.updateLeftRight(left, right)
                } catch (e: RemoteException) {
                }
            }
        })
        bassGain.setOnProgressChangedListener(knobListener { setting ->
            setting.setBassGain(bassGain.progress - 10)
            sendBass(setting)
        })
        trebleGain.setOnProgressChangedListener(knobListener { setting ->
            setting.setTrebleGain(trebleGain.progress - 10)
            sendTreble(setting)
        })
        onResume()
    }

    /**
     * Null before any dao has loaded the Setting; an exception from getInstance also becomes null,
     * so the listeners then do nothing.
     */
    private fun setting(): Setting? = try {
        Setting.getInstance(null)
    } catch (e: Exception) {
        null
    }

    private fun seekListener(changed: (Setting) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!refreshing) setting()?.let(changed)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    private fun knobListener(changed: (Setting) -> Unit) = object : Croller.onProgressChangedListener {
        override fun onProgressChanged(progress: Int) {
            if (!refreshing) setting()?.let(changed)
        }

        override fun onDisable() {
            Toast.makeText(context, R.string.bass_booster_turn_on, Toast.LENGTH_SHORT).show()
        }
    }

    private fun sendBass(setting: Setting) {
        if (!setting.eqEnable) return
        try {
            // Sends 20 plus 20 per range step, so progress 3 sends 80, with the gain as progress
            // minus 10.
            MusicUtils.sService?.updateBass((20 + 20 * bassRange.progress).toDouble(), (bassGain.progress - 10).toDouble())
        } catch (e: RemoteException) {
        }
    }

    private fun sendTreble(setting: Setting) {
        if (!setting.eqEnable) return
        try {
            // Sends 18000 plus 400 per range step, so progress 5 sends 20000.
            MusicUtils.sService?.updateTreble((18000 + 400 * trebleRange.progress).toDouble(), (trebleGain.progress - 10).toDouble())
        } catch (e: RemoteException) {
        }
    }

    /** Reloads the stored values and enables the controls only while the equaliser is on. */
    fun onResume() {
        val setting = setting() ?: return
        refreshing = true
        bassRange.progress = setting.bassRange + 5
        bassGain.progress = setting.bassGain + 10
        trebleRange.progress = setting.trebleRange + 5
        trebleGain.progress = setting.trebleGain + 10
        refreshing = false
        // Balance is disabled along with the rest but never reloaded, since nothing stores it.
        for (v in listOf(bassRange, bassGain, trebleRange, trebleGain, balance)) v.isEnabled = setting.eqEnable
    }
}
