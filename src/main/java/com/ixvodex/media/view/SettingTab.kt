/*
 * Builds a settings screen as a LinearLayout: every constructor calls init, which inflates the
 * settings layout into this view, binds two switches to the shared Setting instance and wires rate
 * and share buttons. Each switch's state is read from Setting first, then its listener writes
 * later toggles back.
 */
package com.ixvodex.media.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.rateApp
import com.ixvodex.media.utils.shareApp
import kotlinx.android.synthetic.main.fragment_setting.view.*

class SettingTab : LinearLayout {
    lateinit var view: View
    lateinit var setting: Setting
    lateinit var mService:IMediaPlaybackService
    lateinit var activity: MainActivity

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    protected fun init(context: Context) {
        var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, inflate returns the root, so view refers to this
        // SettingTab itself.
        view = inflater.inflate(R.layout.fragment_setting, this, true)
         // The context must be a MainActivity with a non-null mService; otherwise the cast or the
         // !! throws during construction.
         activity = context as MainActivity
        setting= Setting.getInstance(null)
        mService=activity.mService!!

        // The checked states are set before the listeners are attached, so seeding them does not
        // write back to setting.
        swAlwayOnScreen.isChecked=setting.alwaysScreenOn
        swAlwayOnScreen.setOnCheckedChangeListener({button, check ->
            setting.setAlwaysScreenOn(check)
            // Besides saving the choice, this applies keepScreenOn to the main frame right away.
            activity.findViewById<FrameLayout>(R.id.mainFrameHolder).keepScreenOn=check
        })

        swPauseHeadset.isChecked=setting.pausePauseWhenHeadsetPlugOut
        swPauseHeadset.setOnCheckedChangeListener({button, check ->
            setting.setPausePauseWhenHeadsetPlugOut(check)

        })

        btnRate.setOnClickListener { rateApp(activity) }
        btnShare.setOnClickListener { shareApp(activity) }

        swAlwayOnScreenTxt.setTypeface(MyFont.getSourceSanPro())
        swPauseHeadsetTxt.setTypeface(MyFont.getSourceSanPro())
        btnRate.setTypeface(MyFont.getSourceSanPro())
        btnShare.setTypeface(MyFont.getSourceSanPro())
    }
}
