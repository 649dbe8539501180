// Replacement for the kotlin-android-extensions synthetic properties of layout fragment_setting
// (used as kotlinx.android.synthetic.main.fragment_setting.view.* by SettingTab).
package kotlinx.android.synthetic.main.fragment_setting.view

import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.converter.mp3player.videotomp3.R

val View.swAlwayOnScreen: Switch get() = findViewById(R.id.swAlwayOnScreen)
val View.swPauseHeadset: Switch get() = findViewById(R.id.swPauseHeadset)
val View.btnRate: Button get() = findViewById(R.id.btnRate)
val View.btnShare: Button get() = findViewById(R.id.btnShare)
val View.swAlwayOnScreenTxt: TextView get() = findViewById(R.id.swAlwayOnScreenTxt)
val View.swPauseHeadsetTxt: TextView get() = findViewById(R.id.swPauseHeadsetTxt)
