/*
 * Runs an equalizer screen with seven band sliders, a preset spinner, bass and treble range
 * sliders with gain knobs, a left/right balance slider and an on/off switch. Each slider position
 * is converted to a signed value, saved into the shared Setting or the selected EqSetting preset,
 * and pushed to the object returned by getMService() whenever the equalizer is enabled. Choosing a
 * preset moves the band sliders, which makes the shared band listener save and send the values.
 * The switch either re-sends the saved preset, bass and treble, or sends zeros, then enables or
 * disables every control.
 */
package com.ixvodex.media.fragment

import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.ext.Croller
import com.ixvodex.media.setting.model.EqSetting
import com.ixvodex.media.setting.model.Setting
import com.ixvodex.media.view.VerticalSeekBar

class EQConfigFragment : BaseFragment() {
    companion object {
        fun newInstance(): EQConfigFragment {
            val fragment = EQConfigFragment()
            // The arguments bundle is left empty; nothing in this fragment reads it.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * Filled in onViewCreated before any listener that reads it is registered. Spinner position N
     * maps to eqSetting[N].
     */
    lateinit var eqSetting: ArrayList<EqSetting>
    /**
     * The preset last picked in the spinner. The band listener writes slider changes into this
     * object, so it must be set by a selection before any band moves, or the !! throws.
     */
    var currentEqSetting: EqSetting?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching; the fragment machinery adds the view to the container.
        return inflater.inflate(R.layout.fragment_eqconfig, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        // getSetting() must return non-null here and in every listener below, or the !! throws.
        // All controls start enabled only if the stored flag is on.
        val eqEnable = getSetting()!!.eqEnable
        rootView.findViewById<Switch>(R.id.eqSwitch).isChecked = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq60)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq150)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq400)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq1k)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq3k)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq8k)!!.isEnabled = eqEnable
        rootView.findViewById<VerticalSeekBar>(R.id.eq16k)!!.isEnabled = eqEnable
        rootView.findViewById<Spinner>(R.id.preset)!!.isEnabled = eqEnable
        //** Bass and Treble
        rootView.findViewById<SeekBar>(R.id.trebleRange).isEnabled = eqEnable
        rootView.findViewById<Croller>(R.id.trebleGain).isEnabled = eqEnable
        rootView.findViewById<SeekBar>(R.id.bassRange).isEnabled = eqEnable
        rootView.findViewById<Croller>(R.id.bassGain).isEnabled = eqEnable
        rootView.findViewById<SeekBar>(R.id.boostLeftRight).isEnabled = eqEnable

        // Stored ranges are offset by -5 and stored gains by -10 from slider progress, so a stored
        // range of 0 shows as progress 5 and a stored gain of 0 shows as progress 10.
        val trebleRangePos = Setting.getInstance(null).trebleRange
        rootView.findViewById<SeekBar>(R.id.trebleRange).progress = trebleRangePos + 5
        val trebleGain = Setting.getInstance(null).trebleGain
        rootView.findViewById<Croller>(R.id.trebleGain).progress = trebleGain + 10
        val bassRangePos = Setting.getInstance(null).bassRange
        rootView.findViewById<SeekBar>(R.id.bassRange).progress = bassRangePos + 5
        val bassGain = Setting.getInstance(null).bassGain
        rootView.findViewById<Croller>(R.id.bassGain).progress = bassGain + 10
        // The range is saved on every change, even while the equalizer is off. It is sent to the
        // service only when it is on.
        rootView.findViewById<SeekBar>(R.id.bassRange).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                getSetting()!!.setBassRange(view!!.findViewById<SeekBar>(R.id.bassRange).progress - 5)
                if (getSetting()!!.eqEnable) {
                    val gain = view!!.findViewById<Croller>(R.id.bassGain).progress - 10
                    // The level grows 20 per step of progress. For example, progress 0 gives 20,
                    // progress 5 (stored range 0) gives 120, and progress 10 gives 220.
                    var levelIncrease = 20 + view!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                    getMService()!!.updateBass(levelIncrease.toDouble(), gain.toDouble())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        // The gain is saved as progress - 10 and sent with the current bass level, so both bass
        // controls always send the same pair of values.
        rootView.findViewById<Croller>(R.id.bassGain).setOnProgressChangedListener(object : Croller.onProgressChangedListener {
            override fun onProgressChanged(progress: Int) {
                if (view!!.findViewById<Croller>(R.id.bassGain) != null) {
                    getSetting()!!.setBassGain(view!!.findViewById<Croller>(R.id.bassGain).progress - 10)
                    if (getSetting()!!.eqEnable) {
                        val gain = view!!.findViewById<Croller>(R.id.bassGain).progress - 10
                        val levelIncrease = 20 + view!!.findViewById<SeekBar>(R.id.bassRange).progress * 20
                        getMService()!!.updateBass(levelIncrease.toDouble(), gain.toDouble())
                    }
                }
            }

            // Both knobs show the same bass_booster_turn_on message from onDisable, including the
            // treble knob.
            override fun onDisable() {
                Toast.makeText(getContext(), resources.getString(R.string.bass_booster_turn_on), Toast.LENGTH_SHORT).show()
            }

        })


        rootView.findViewById<SeekBar>(R.id.trebleRange).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                getSetting()!!.setTrebleRange(view!!.findViewById<SeekBar>(R.id.trebleRange).progress - 5)
                if (getSetting()!!.eqEnable) {
                    val gain = view!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                    // The treble level grows 400 per step from 18000. For example, progress 0
                    // gives 18000, progress 5 (stored range 0) gives 20000, and progress 10 gives
                    // 22000.
                    val trebleLevel = 18000 + 400 * view!!.findViewById<SeekBar>(R.id.trebleRange).progress
                    getMService()!!.updateTreble(trebleLevel.toDouble(), gain.toDouble())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })

        rootView.findViewById<Croller>(R.id.trebleGain).setOnProgressChangedListener(object : Croller.onProgressChangedListener {
            override fun onProgressChanged(progress: Int) {
                if (view!!.findViewById<Croller>(R.id.trebleGain) != null) {
                    // Mirrors the bass knob: the gain is saved as progress - 10 and sent together
                    // with the level taken from the treble range slider.
                    getSetting()!!.setTrebleGain(view!!.findViewById<Croller>(R.id.trebleGain).progress - 10)
                    if (getSetting()!!.eqEnable) {
                        val gain = view!!.findViewById<Croller>(R.id.trebleGain).progress - 10
                        val trebleLevel = 18000 + 400 * view!!.findViewById<SeekBar>(R.id.trebleRange).progress
                        getMService()!!.updateTreble(trebleLevel.toDouble(), gain.toDouble())
                    }

                }
            }

            override fun onDisable() {
                Toast.makeText(getContext(), resources.getString(R.string.bass_booster_turn_on), Toast.LENGTH_SHORT).show()
            }

        })

        // The balance is sent to the service only while the equalizer is on; nothing here saves
        // it. Progress 10 is the centre.
        rootView.findViewById<SeekBar>(R.id.boostLeftRight).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (getSetting()!!.eqEnable) {
                    var rightVolume = 0.0
                    var leftVolume = 0.0
                    val progressD = progress.toDouble()
                    // The side that the slider leans toward stays at 1.0 and the other side is
                    // scaled by the ratio of the two distances. For example, progress 15 gives
                    // left 5/15 ≈ 0.33 and right 1.0, progress 4 gives right 4/16 = 0.25 and left
                    // 1.0, and progress 20 gives left 0.
                    val biggestVol = 20 - progressD
                    if (progress == 10) {
                        leftVolume = 1.0
                        rightVolume = leftVolume
                    } else if (progressD > biggestVol) {
                        leftVolume = biggestVol / progressD
                        rightVolume = 1.0
                    } else if (progressD < biggestVol) {
                        leftVolume = 1.0
                        rightVolume = progressD / biggestVol
                    }

                    // The first branch already catches progress 10, so the two strict comparisons
                    // cover every other value and both volumes are always assigned.
                    getMService()!!.updateLeftRight(leftVolume, rightVolume)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })


        // The spinner labels come from the preset names in list order, so a spinner position
        // indexes the same entry in eqSetting.
        eqSetting = EqSetting.getInstance(null)
        rootView.findViewById<Spinner>(R.id.preset).adapter = ArrayAdapter(activity as Context, R.layout.center_text_spinner, eqSetting.map { it.name })

        rootView.findViewById<Spinner>(R.id.preset).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Setting each band's progress here fires the shared band listener when the value
                // changes. That listener writes the value back into currentEqSetting and, while
                // enabled, sends the whole curve. This is how a preset gets applied. Preset values
                // are stored from -10 upward and shown as progress from 0.
                currentEqSetting = eqSetting[position]
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq60)!!.progress = eqSetting[position].eq60.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq150)!!.progress = eqSetting[position].eq150.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq400)!!.progress = eqSetting[position].eq400.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq1k)!!.progress = eqSetting[position].eq1k.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq3k)!!.progress = eqSetting[position].eq3k.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq8k)!!.progress = eqSetting[position].eq8k.toInt() + 10
                this@EQConfigFragment.view!!.findViewById<VerticalSeekBar>(R.id.eq16k)!!.progress = eqSetting[position].eq16k.toInt() + 10
                // Runs after the sliders are moved, so the saved id always matches what is on
                // screen.
                getSetting()!!.setEqPreset(currentEqSetting!!.id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }

        // The stored preset is an id, as onItemSelected saves it; this selection and the lookup
        // when the switch turns on find the preset with that id.
        rootView.findViewById<Spinner>(R.id.preset).setSelection(eqSetting.indexOfFirst { it.id == getSetting()!!.eqPreset })


        // All seven bands share one listener, which tells them apart by comparing the slider it
        // receives. The property is already initialized when the constructor finishes, so it is
        // non-null here.
        rootView.findViewById<VerticalSeekBar>(R.id.eq60)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq150)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq400)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq1k)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq3k)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq8k)!!.setOnSeekBarChangeListener(listener)

        rootView.findViewById<VerticalSeekBar>(R.id.eq16k)!!.setOnSeekBarChangeListener(listener)

        // The flag is saved first because the branch below reads it back from getSetting().
        rootView.findViewById<Switch>(R.id.eqSwitch).setOnCheckedChangeListener { buttonView, isChecked ->
            getSetting()!!.setEqEnable(isChecked)
            if (getSetting()!!.eqEnable) {
                //change to current setting
                val eqSet = EqSetting.getInstance(null).first { it.id == getSetting()!!.eqPreset }
                // Sends the saved preset values, looked up by id. It does not read the slider
                // positions. first throws NoSuchElementException if no preset has the stored id.
                getMService()!!.updateEQ(eqSet.eq60, eqSet.eq150, eqSet.eq400, eqSet.eq1k, eqSet.eq3k, eqSet.eq8k, eqSet.eq16k)
                val trebleGain = Setting.getInstance(null).trebleGain.toDouble()
                // Adding 5 converts the stored range back to slider progress, so this gives the
                // same level as the range listeners: stored 0 gives 18000 + 400 * 5 = 20000 for
                // treble and 20 + 20 * 5 = 120 for bass.
                val trebleLevel = 18000 + 400 * (Setting.getInstance(null).trebleRange + 5)
                getMService()!!.updateTreble(trebleLevel.toDouble(), trebleGain)
                val bassGain = Setting.getInstance(null).bassGain.toDouble()
                val levelIncrease = 20 + 20 * (Setting.getInstance(null).bassRange + 5)
                getMService()!!.updateBass(levelIncrease.toDouble(), bassGain)
            } else {
                // Turning off sends zero for every band, for bass and for treble. The balance is
                // not reset here.
                getMService()!!.updateEQ(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
                val bassGain = 0.0
                val levelIncrease = 0.0
                getMService()!!.updateBass(levelIncrease, bassGain)
                val trebleGain = 0.0
                val trebleLevel = 0.0
                getMService()!!.updateTreble(trebleLevel, trebleGain)
            }

            // The enabled state of all controls follows the switch, matching the setup at the top
            // of onViewCreated.
            view!!.findViewById<VerticalSeekBar>(R.id.eq60)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq150)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq400)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq1k)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq3k)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq8k)!!.isEnabled = isChecked
            view!!.findViewById<VerticalSeekBar>(R.id.eq16k)!!.isEnabled = isChecked
            view!!.findViewById<Spinner>(R.id.preset)!!.isEnabled = isChecked
            //** Bass and Treble
            view!!.findViewById<SeekBar>(R.id.trebleRange)!!.isEnabled = isChecked
            view!!.findViewById<Croller>(R.id.trebleGain)!!.isEnabled = isChecked
            view!!.findViewById<SeekBar>(R.id.bassRange)!!.isEnabled = isChecked
            view!!.findViewById<Croller>(R.id.bassGain)!!.isEnabled = isChecked
            view!!.findViewById<SeekBar>(R.id.boostLeftRight)!!.isEnabled = isChecked
        }
    }

    /**
     * Shared by the seven band sliders. It first sends all seven bands, each as progress - 10, and
     * then saves only the band that changed into the selected preset.
     */
    private val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            try {
                // While disabled, band changes are still saved into the preset but not sent to the
                // service.
                if (getSetting()!!.eqEnable) {
                    getMService()!!.updateEQ(
                            view!!.findViewById<VerticalSeekBar>(R.id.eq60)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq150)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq400)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq1k)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq3k)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq8k)!!.progress.toDouble() - 10,
                            view!!.findViewById<VerticalSeekBar>(R.id.eq16k)!!.progress.toDouble() - 10)
                }

                // Views are compared by reference with the looked-up slider. The first match saves
                // that band; a slider that is not one of the seven saves nothing.
                if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq60)) {
                    currentEqSetting!!.setEq60((view!!.findViewById<VerticalSeekBar>(R.id.eq60)!!.progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq150)) {
                    currentEqSetting!!.setEq150((view!!.findViewById<VerticalSeekBar>(R.id.eq150)!!.progress - 10).toDouble())
                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq400)) {
                    currentEqSetting!!.setEq400((view!!.findViewById<VerticalSeekBar>(R.id.eq400)!!.progress - 10).toDouble())

                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq1k)) {
                    currentEqSetting!!.setEq1k((view!!.findViewById<VerticalSeekBar>(R.id.eq1k)!!.progress - 10).toDouble())

                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq3k)) {
                    currentEqSetting!!.setEq3k((view!!.findViewById<VerticalSeekBar>(R.id.eq3k)!!.progress - 10).toDouble())

                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq8k)) {
                    currentEqSetting!!.setEq8k((view!!.findViewById<VerticalSeekBar>(R.id.eq8k)!!.progress - 10).toDouble())

                } else if (seekBar == view?.findViewById<VerticalSeekBar>(R.id.eq16k)) {
                    currentEqSetting!!.setEq16k((view!!.findViewById<VerticalSeekBar>(R.id.eq16k)!!.progress - 10).toDouble())

                }
            } catch (e: RemoteException) {
                // Only a RemoteException from the service call is caught and printed. Other
                // exceptions, such as a null currentEqSetting, are not caught here.
                e.printStackTrace()
            }

        }

        // Touch start and stop need no handling; all the work happens in onProgressChanged.
        override fun onStartTrackingTouch(seekBar: SeekBar) {

        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {

        }
    }


}
