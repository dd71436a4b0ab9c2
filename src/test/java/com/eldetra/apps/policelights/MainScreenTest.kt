/*
 * Robolectric tests of MainActivity and MainActivityFragment, the main screen. Each test starts a
 * fresh MainActivity through setup and reaches the fragment by its id; preferences written before
 * a start are the ones that start reads. The tests cover the light colour cycle, the siren
 * buttons, snapping of the sequence selector, rotation, keeping the selection across a restart,
 * button click sounds, the screen-lock and brightness settings, and the settings button.
 */
package com.eldetra.apps.policelights

import android.content.pm.ActivityInfo
import android.media.SoundPool
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun MainActivity.main() = supportFragmentManager.findFragmentById(R.id.mainFragment) as MainActivityFragment

    /**
     * Sets the selector as a drag would. No touch takes place, so onStopTrackingTouch is called
     * directly; that call is where the listener snaps.
     */
    private fun release(activity: MainActivity, position: Int) {
        val selector = activity.findViewById<SeekBar>(R.id.sbSequenceSelector)
        selector.progress = position
        shadowOf(selector).onSeekBarChangeListener.onStopTrackingTouch(selector)
    }

    @Test
    fun lightButtonsCycleTheirColourAndIcon() {
        val main = start().get().main()
        // Five clicks go 1, 2, 3, 4 and back to 0, each with its matching icon; the fifth click
        // shows the cycle wraps after 4.
        val icons = (1..5).map { main.light1Button.performClick(); main.color1 to imageOf(main.light1Button) }
        assertEquals(listOf(1 to R.drawable.light_color1, 2 to R.drawable.light_color2, 3 to R.drawable.light_color3,
            4 to R.drawable.light_color4, 0 to R.drawable.light_color0), icons)
        main.light2Button.performClick()
        assertEquals(2 to R.drawable.light_color2, main.color2 to imageOf(main.light2Button))
    }

    @Test
    fun aSirenButtonTurnsItsSirenOnAndTheOtherOff() {
        val main = start().get().main()
        // Turning siren 3 on turns siren 1 off, and clicking the lit siren again sets 0, with all
        // sirens off.
        main.siren1Button.performClick()
        main.siren3Button.performClick()
        assertEquals(3, main.siren)
        assertEquals(R.drawable.siren_off, imageOf(main.siren1Button))
        assertEquals(R.drawable.siren_on, imageOf(main.siren3Button))
        main.siren3Button.performClick()
        assertEquals(0, main.siren)
        assertEquals(R.drawable.siren_off, imageOf(main.siren3Button))
    }

    @Test
    fun releasingTheSelectorSnapsBothBarsToTheNearestSequence() {
        val activity = start().get()
        // Each band is a step plus or minus 6; the end bands are half as wide.
        for ((position, sequence) in listOf(40 to 3, 6 to 0, 7 to 1, 90 to 7, 91 to 8)) {
            // Position 90 is 6 above 84 and stays at sequence 7, while 91 is 7 above and goes to
            // 96, sequence 8; 6 and 7 split the same way at the bottom.
            release(activity, position)
            assertEquals(sequence, activity.main().sequence)
            assertEquals(sequence * 12, activity.findViewById<SeekBar>(R.id.sbSequenceSelector).progress)
            assertEquals(sequence * 12, activity.findViewById<SeekBar>(R.id.sbSequenceIndicator).progress)
        }
    }

    @Test
    fun rotateRequestsTheOtherOrientationAndTheNextStartKeepsIt() {
        val activity = start().get()
        // One rotate click requests landscape and stores it, and a new start reads it back in
        // onCreate.
        activity.findViewById<View>(R.id.btRotate).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        // Stored as the settings screen reads it: 0 portrait, 1 landscape.
        assertEquals(1, prefs().getInt("orientationScreen", -1))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().get().requestedOrientation)
    }

    @Test
    fun theSelectionSurvivesLeavingAndReopeningTheScreen() {
        val controller = start()
        val main = controller.get().main()
        main.light1Button.performClick()
        main.light2Button.performClick()
        main.siren2Button.performClick()
        release(controller.get(), 60)
        // The full teardown runs onPause, where the activity asks the fragment to save its state.
        controller.pause().stop().destroy()

        val again = start().get().main()
        // A release at 60 is already a multiple of 12 and gives sequence 5; the siren, both
        // colours and the selector's 60 all come back.
        assertEquals(listOf(5, 2, 1, 2), listOf(again.sequence, again.siren, again.color1, again.color2))
        assertEquals(R.drawable.siren_on, imageOf(again.siren2Button))
        assertEquals(R.drawable.light_color1, imageOf(again.light1Button))
        assertEquals(60, again.requireView().findViewById<SeekBar>(R.id.sbSequenceSelector).progress)
    }

    @Test
    fun buttonsClickOnlyWithButtonSoundOn() {
        val main = start().get().main()
        main.light1Button.performClick()
        // Button sound is on by default: the first click plays button_click from the fragment's
        // SoundPool. With it off, the fragment has no pool at all.
        val pool = field(main, "soundPool") as SoundPool
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.button_click))

        prefs().edit().putBoolean("buttonSound", false).commit()
        val silent = start().get().main()
        silent.light1Button.performClick()
        assertNull(field(silent, "soundPool"))
    }

    @Test
    fun screenLockAndBrightnessFollowTheSettings() {
        // By default the window keeps the screen on and leaves the brightness to the system.
        val byDefault = start().get().window.attributes
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, byDefault.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, byDefault.screenBrightness)

        prefs().edit().putBoolean("preventScreenLock", false).putBoolean("maxBrightnessStart", true).commit()
        val changed = start().get().window.attributes
        // With both settings changed, the keep-on flag is cleared and the brightness is forced to
        // 1; PreferenceActivity also opens at full brightness.
        assertEquals(0, changed.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(1f, changed.screenBrightness)
        val settings = Robolectric.buildActivity(PreferenceActivity::class.java).setup().get()
        assertEquals(1f, settings.window.attributes.screenBrightness)
    }

    @Test
    fun settingsButtonOpensTheSettingsScreen() {
        val activity = start().get()
        activity.findViewById<View>(R.id.btSettings).performClick()
        // This button opens PreferenceActivity, not the PrefActivity that FragmentVista's menu
        // opens.
        assertEquals(PreferenceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
