package com.ixvodex.media.view

import android.content.Context
import android.os.RemoteException
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting

/**
 * The player's equaliser page: the on/off switch, the chosen preset (tap it to pick another) and its
 * seven bands. Moving a band edits the preset, as on the full EQ screen, and while the equaliser is
 * on the bands go to the playback service.
 */
class EqTabSetting(context: Context) : LinearLayout(context) {
    private var eqSettingListener: EqSettingListener? = null
    private var preset: EqSetting? = null
    // True while values are being loaded into the views, so that the listeners do not write them back.
    private var refreshing = false
    private val swEnable: Switch
    private val tvPreset: TextView
    private val bars: List<VerticalSeekBar>

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_eq_tab, this, true)
        swEnable = findViewById(R.id.eq_tab_swEnable)
        tvPreset = findViewById(R.id.eq_tab_tvPreset)
        bars = listOf(R.id.eq_tab_eq60, R.id.eq_tab_eq150, R.id.eq_tab_eq400, R.id.eq_tab_eq1k,
                R.id.eq_tab_eq3k, R.id.eq_tab_eq8k, R.id.eq_tab_eq16k).map { findViewById<VerticalSeekBar>(it) }
        tvPreset.setOnClickListener { eqSettingListener?.onClickSelectEq() }
        swEnable.setOnCheckedChangeListener { _, on -> if (!refreshing) setEnable(on) }
        val barListener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (refreshing) return
                val value = (progress - 10).toDouble()
                preset?.let {
                    when (bars.indexOf(seekBar)) {
                        0 -> it.setEq60(value)
                        1 -> it.setEq150(value)
                        2 -> it.setEq400(value)
                        3 -> it.setEq1k(value)
                        4 -> it.setEq3k(value)
                        5 -> it.setEq8k(value)
                        6 -> it.setEq16k(value)
                    }
                }
                if (setting()?.eqEnable == true) sendBands()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        }
        bars.forEach { it.setOnSeekBarChangeListener(barListener) }
        updateCurrent()
    }

    fun setEqSettingListener(listener: EqSettingListener) {
        eqSettingListener = listener
    }

    private fun setting(): Setting? = try {
        Setting.getInstance(null)
    } catch (e: Exception) {
        null
    }

    /** Reloads the switch, the stored preset (looked up by its id) and its bands. */
    fun updateCurrent() {
        val setting = setting() ?: return
        val presets = try {
            EqSetting.getInstance(null)
        } catch (e: Exception) {
            null
        }
        preset = presets?.firstOrNull { it.id == setting.eqPreset } ?: presets?.firstOrNull()
        refreshing = true
        swEnable.isChecked = setting.eqEnable
        tvPreset.text = preset?.name ?: ""
        preset?.let {
            val values = doubleArrayOf(it.eq60, it.eq150, it.eq400, it.eq1k, it.eq3k, it.eq8k, it.eq16k)
            bars.forEachIndexed { i, bar -> bar.progress = values[i].toInt() + 10 }
        }
        refreshing = false
        bars.forEach { it.isEnabled = setting.eqEnable }
        tvPreset.isEnabled = setting.eqEnable
    }

    fun onResume() {
        updateCurrent()
    }

    private fun sendBands() {
        val gains = bars.map { (it.progress - 10).toDouble() }
        try {
            MusicUtils.sService?.updateEQ(gains[0], gains[1], gains[2], gains[3], gains[4], gains[5], gains[6])
        } catch (e: RemoteException) {
        }
    }

    /** Turns the equaliser on (bands, treble and bass as stored) or off (all flat), as the EQ screen does. */
    private fun setEnable(on: Boolean) {
        val setting = setting() ?: return
        setting.setEqEnable(on)
        val service = MusicUtils.sService
        try {
            if (on) {
                service?.let { MusicUtils.sendStoredEq(it, setting) }
            } else {
                service?.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
                service?.updateBass(0.0, 0.0)
                service?.updateTreble(0.0, 0.0)
            }
        } catch (e: RemoteException) {
        }
        bars.forEach { it.isEnabled = on }
        tvPreset.isEnabled = on
    }
}
