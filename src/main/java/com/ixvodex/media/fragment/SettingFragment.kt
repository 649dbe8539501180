/*
 * Settings screen that inflates fragment_setting and links two switches to the object returned by
 * getSetting(). Each switch starts from the stored value and writes its new state back when
 * toggled. The screen-on switch also changes the main frame holder right away. The rate and share
 * buttons hand the host activity to rateApp and shareApp, and every label and button gets the
 * MyFont.sourceSanPro typeface.
 */
package com.ixvodex.media.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.utils.rateApp
import com.ixvodex.media.utils.shareApp

class SettingFragment : BaseFragment() {

    companion object {
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val swAlwayOnScreen = view.findViewById<Switch>(R.id.swAlwayOnScreen)
        val swPauseHeadset = view.findViewById<Switch>(R.id.swPauseHeadset)
        val btnRate = view.findViewById<Button>(R.id.btnRate)
        val btnShare = view.findViewById<Button>(R.id.btnShare)
        val swAlwayOnScreenTxt = view.findViewById<TextView>(R.id.swAlwayOnScreenTxt)
        val swPauseHeadsetTxt = view.findViewById<TextView>(R.id.swPauseHeadsetTxt)

        // The stored value is set before the listener is attached, so setting the start state does
        // not fire the listener and write the value back.
        swAlwayOnScreen.isChecked = getSetting()!!.alwaysScreenOn
        // getSetting()!! and myActivity!! throw if either is null when the switch is toggled.
        swAlwayOnScreen.setOnCheckedChangeListener { buttonView, isChecked ->
            getSetting()!!.setAlwaysScreenOn(isChecked)
            // Setting keepScreenOn on mainFrameHolder makes the saved choice take effect now, not
            // only after the screen is next set up.
            myActivity!!.findViewById<FrameLayout>(R.id.mainFrameHolder).keepScreenOn = isChecked
        }
        swPauseHeadset.isChecked = getSetting()!!.pausePauseWhenHeadsetPlugOut
        swPauseHeadset.setOnCheckedChangeListener { buttonView, isChecked ->
            getSetting()!!.setPausePauseWhenHeadsetPlugOut(isChecked)
        }
        btnRate.setOnClickListener {
            // activity is null once the fragment is detached, and in that case the click does
            // nothing.
            activity?.let {
                rateApp(it)
            }
        }
        btnShare.setOnClickListener {
            activity?.let {
                shareApp(it)
            }
        }

        // The typeface is set in code for each label and button, so a view left out here keeps the
        // layout's font.
        swAlwayOnScreenTxt.typeface = MyFont.sourceSanPro
        swPauseHeadsetTxt.typeface = MyFont.sourceSanPro
        btnRate.typeface = MyFont.sourceSanPro
        btnShare.typeface = MyFont.sourceSanPro
    }

}
