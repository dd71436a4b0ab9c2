/*
 * Runs a control screen where the user picks two light colour modes, at most one of four sirens
 * and a sequence step, then starts SirenActivity with those choices. Views are bound in
 * onViewCreated, and each onResume then reloads settings and saved choices from the default
 * SharedPreferences, applies the keep-screen-on and brightness options, and redraws the icons.
 * Clicks change the choice fields in memory only. saveState writes them back, and openSiren passes
 * them to SirenActivity as intent extras together with the display options.
 */
package com.eldetra.apps.policelights

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.SoundPool
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

class MainActivityFragment : Fragment(), View.OnClickListener {
    private lateinit var sequenceIndicator: SeekBar
    private lateinit var sequenceSelector: SeekBar
    lateinit var buttonOn: ImageButton
    lateinit var light1Button: ImageButton
    lateinit var light2Button: ImageButton
    lateinit var siren1Button: ImageButton
    lateinit var siren2Button: ImageButton
    lateinit var siren3Button: ImageButton
    lateinit var siren4Button: ImageButton
    lateinit var rotateButton: ImageButton
    lateinit var settingsButton: ImageButton
    /**
     * Raw selector progress while dragging, which onStopTrackingTouch snaps to a step; sequence
     * holds the step index, whose progress is index times 12.
     */
    var sequencePosition = 0
    var sequence = 0
    /**
     * These defaults are also the fallbacks onResume passes to getInt for color1 and color2, so
     * with nothing saved the two lights start on modes 0 and 1.
     */
    var color1 = 0
    var color2 = 1
    /**
     * 0 means no siren is selected, and 1 to 4 match siren1Button to siren4Button.
     */
    var siren = 0
    /**
     * Stays -1 until onResume reads the stored value, which defaults to 2; it is only forwarded to
     * SirenActivity.
     */
    var orientationScreen = -1
    var splitScreen = false
    private var maxBrightnessStart = false
    var maxBrightnessSiren = true
    var soundEnabled = false
    /**
     * Created lazily by initSoundPool; soundId stays null until a click sound has been loaded.
     */
    private var soundPool: SoundPool? = null
    private var soundId: Int? = null

    /**
     * Reused by both brightness methods to read the window attributes, change them and write them
     * back.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Runs again whenever the fragment resumes, including on return from PreferenceActivity, so
     * changed settings take effect without recreating the view.
     */
    override fun onResume() {
        super.onResume()

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        val preventScreenLock = sharedPreferences.getBoolean("preventScreenLock", true)
        maxBrightnessStart = sharedPreferences.getBoolean("maxBrightnessStart", false)
        maxBrightnessSiren = sharedPreferences.getBoolean("maxBrightnessSiren", true)

        if (preventScreenLock) {
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        if (maxBrightnessStart) {
            setMaxBrightness()
        } else {
            resetScreenBrightness()
        }

        sequence = sharedPreferences.getInt("sequence", 0)
        siren = sharedPreferences.getInt("siren", 0)
        splitScreen = sharedPreferences.getBoolean("splitScreen", false)
        soundEnabled = sharedPreferences.getBoolean("buttonSound", true)
        // The pool is only built when sounds are enabled; onClick checks soundEnabled again before
        // playing.
        if (soundEnabled) {
            initSoundPool()
        }

        orientationScreen = sharedPreferences.getInt("orientationScreen", 2)

        color1 = sharedPreferences.getInt("color1", color1)
        color2 = sharedPreferences.getInt("color2", color2)

        setLightIcon(light1Button, color1)
        setLightIcon(light2Button, color2)

        // Step to progress: sequence 3 puts both bars at 36.
        sequenceIndicator.progress = sequence * 12
        sequenceSelector.progress = sequence * 12

        // Only lights the stored siren's button; siren 0 matches no branch, so no icon changes.
        selectSiren(siren)
    }

    /**
     * Binds all lateinit views here, which must happen before onResume dereferences them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sequenceIndicator = view.findViewById(R.id.sbSequenceIndicator)
        sequenceSelector = view.findViewById(R.id.sbSequenceSelector)
        sequenceSelector.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The indicator mirrors the selector live during a drag.
                sequenceIndicator.progress = progress
                sequencePosition = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Snap the selector to the nearest sequence step
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Each band is 12 wide around a multiple of 12, and the two end bands are
                // narrower. For example, a release at 25 falls in 19..30 and snaps both bars to 24
                // with sequence 2. A position outside 0..96 matches no band and changes nothing.
                if (sequencePosition in 0..6) {
                    sequenceIndicator.progress = 0
                    sequenceSelector.progress = 0
                    sequence = 0
                }
                if (sequencePosition in 7..18) {
                    sequenceIndicator.progress = 12
                    sequenceSelector.progress = 12
                    sequence = 1
                }
                if (sequencePosition in 19..30) {
                    sequenceIndicator.progress = 24
                    sequenceSelector.progress = 24
                    sequence = 2
                }
                if (sequencePosition in 31..42) {
                    sequenceIndicator.progress = 36
                    sequenceSelector.progress = 36
                    sequence = 3
                }
                if (sequencePosition in 43..54) {
                    sequenceIndicator.progress = 48
                    sequenceSelector.progress = 48
                    sequence = 4
                }
                if (sequencePosition in 55..66) {
                    sequenceIndicator.progress = 60
                    sequenceSelector.progress = 60
                    sequence = 5
                }
                if (sequencePosition in 67..78) {
                    sequenceIndicator.progress = 72
                    sequenceSelector.progress = 72
                    sequence = 6
                }
                if (sequencePosition in 79..90) {
                    sequenceIndicator.progress = 84
                    sequenceSelector.progress = 84
                    sequence = 7
                }
                if (sequencePosition in 91..96) {
                    sequenceIndicator.progress = 96
                    sequenceSelector.progress = 96
                    sequence = 8
                }
            }
        })

        // The indicator only displays progress; the user drags the selector.
        sequenceIndicator.isEnabled = false

        buttonOn = view.findViewById(R.id.btON)

        light1Button = view.findViewById(R.id.btLight1)
        light2Button = view.findViewById(R.id.btLight2)

        siren1Button = view.findViewById(R.id.btSiren1)
        siren2Button = view.findViewById(R.id.btSiren2)
        siren3Button = view.findViewById(R.id.btSiren3)
        siren4Button = view.findViewById(R.id.btSiren4)

        rotateButton = view.findViewById(R.id.btRotate)
        settingsButton = view.findViewById(R.id.btSettings)
        light1Button.setOnClickListener(this)
        light2Button.setOnClickListener(this)

        siren1Button.setOnClickListener(this)
        siren2Button.setOnClickListener(this)
        siren3Button.setOnClickListener(this)
        siren4Button.setOnClickListener(this)

        rotateButton.setOnClickListener(this)
        settingsButton.setOnClickListener(this)

        buttonOn.setOnClickListener(this)

        (activity as MainActivity).onFragmentViewCreated()
    }

    /**
     * The click sound plays before any handled action, for every button wired to this listener.
     */
    override fun onClick(v: View?) {
        if (soundEnabled) {
            playClickSound()
        }
        when (v!!.id) {
            R.id.btLight1 -> cycleLight(1)
            R.id.btLight2 -> cycleLight(2)
            R.id.btSiren1 -> toggleSiren(1)
            R.id.btSiren2 -> toggleSiren(2)
            R.id.btSiren3 -> toggleSiren(3)
            R.id.btSiren4 -> toggleSiren(4)
            R.id.btRotate -> toggleOrientation()
            R.id.btSettings -> openSettings()
            R.id.btON -> openSiren()
        }
    }

    /**
     * The null check keeps repeated onResume calls from building extra pools. A single stream
     * means a new click sound replaces one still playing.
     */
    private fun initSoundPool() {
        if (soundPool == null) {
            soundPool = SoundPool.Builder().setMaxStreams(1).build()
            soundId = soundPool?.load(requireContext(), R.raw.button_click, 1)
        }
    }

    private fun playClickSound() {
        // Local copies let the null checks smart-cast the mutable fields. If the sound was never
        // loaded, the click is silent.
        val pool = soundPool
        val id = soundId
        if (pool != null && id != null) {
            pool.play(id, 1f, 1f, 1, 0, 1f)
        }
    }

    /**
     * Frees the pool's native resources; it is meant to be called from outside this class.
     */
    fun releaseAudio() {
        soundPool?.release()
    }

    /**
     * Modes wrap after 4: 3 becomes 4, and 4 becomes 0. Each button cycles its own field.
     */
    private fun cycleLight(lightId: Int) {
        if (lightId == 1) {
            color1 = if (color1 == 4) 0 else color1 + 1
            setLightIcon(light1Button, color1)
        } else {
            color2 = if (color2 == 4) 0 else color2 + 1
            setLightIcon(light2Button, color2)
        }
    }

    /**
     * A mode outside 0..4 leaves the current icon unchanged.
     */
    private fun setLightIcon(button: ImageButton, colorMode: Int) {
        when (colorMode) {
            0 -> button.setImageResource(R.drawable.light_color0)
            1 -> button.setImageResource(R.drawable.light_color1)
            2 -> button.setImageResource(R.drawable.light_color2)
            3 -> button.setImageResource(R.drawable.light_color3)
            4 -> button.setImageResource(R.drawable.light_color4)
        }
    }

    /**
     * Keeps a single selection. With siren 2 on, pressing 2 turns it off and sets siren to 0,
     * while pressing 3 turns 2 off and 3 on. deselectSiren(0) is a no-op.
     */
    private fun toggleSiren(sirenId: Int) {
        deselectSiren(siren)
        if (siren != sirenId) {
            siren = sirenId
            selectSiren(siren)
        } else {
            siren = 0
        }
    }

    private fun selectSiren(sirenId: Int) {
        when (sirenId) {
            1 -> siren1Button.setImageResource(R.drawable.siren_on)
            2 -> siren2Button.setImageResource(R.drawable.siren_on)
            3 -> siren3Button.setImageResource(R.drawable.siren_on)
            4 -> siren4Button.setImageResource(R.drawable.siren_on)
        }
    }

    private fun deselectSiren(sirenId: Int) {
        when (sirenId) {
            1 -> siren1Button.setImageResource(R.drawable.siren_off)
            2 -> siren2Button.setImageResource(R.drawable.siren_off)
            3 -> siren3Button.setImageResource(R.drawable.siren_off)
            4 -> siren4Button.setImageResource(R.drawable.siren_off)
        }
    }

    private fun toggleOrientation() {
        val orientationEditor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        // ActivityInfo's value for the orientation on screen (portrait 1, landscape 0) is written,
        // which the readers' 0 portrait, 1 landscape take as the opposite one, requested here.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationEditor.putInt("orientationScreen", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            orientationEditor.putInt("orientationScreen", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // apply updates the in-memory preferences at once and writes them to disk asynchronously.
        orientationEditor.apply()
    }

    /**
     * Persists only the four choices that onResume reads back. The other keys read there are not
     * written here.
     */
    fun saveState() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = sharedPreferences.edit()
        editor.putInt("sequence", sequence)
        editor.putInt("siren", siren)
        editor.putInt("color1", color1)
        editor.putInt("color2", color2)
        editor.apply()
    }

    private fun openSettings() {
        val intent = Intent(activity, PreferenceActivity::class.java)
        startActivity(intent)
    }

    /**
     * Extras are a snapshot of the current fields, so later changes here do not reach an already
     * started SirenActivity.
     */
    private fun openSiren() {
        val intent = Intent(activity, SirenActivity::class.java)
        intent.putExtra("sequence", sequence)
        intent.putExtra("color1", color1)
        intent.putExtra("color2", color2)
        intent.putExtra("siren", siren)
        intent.putExtra("splitScreen", splitScreen)
        intent.putExtra("maxBrightnessSiren", maxBrightnessSiren)
        intent.putExtra("orientationScreen", orientationScreen)
        startActivity(intent)
    }

    /**
     * 1.0f is full brightness for this window only; the attributes must be set back on the window
     * for the change to apply.
     */
    private fun setMaxBrightness() {
        layoutParams = requireActivity().window.attributes
        layoutParams.screenBrightness = 1.0f
        requireActivity().window.attributes = layoutParams
    }

    /**
     * BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
     */
    private fun resetScreenBrightness() {
        layoutParams = requireActivity().window.attributes
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        requireActivity().window.attributes = layoutParams
    }
}
