/*
 * Robolectric tests of FragmentVista, the older main fragment, hosted in MainActivity. Each test
 * writes shared preferences first and then builds a fresh fragment with vista(), so the fragment
 * reads those values as it starts; clicks go through the real views, found by id. The tests check
 * the intent that opens Luces, the police and rescue colour pairs, the siren buttons, the snapping
 * of the frequency bars, the rotate and menu buttons, and the state shown after a resume.
 */
package com.eldetra.apps.policelights

import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FragmentVistaTest {
    private lateinit var host: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun knowTheClick() = knowSounds(R.raw.click)

    /** Attaches the older main fragment to MainActivity, its host. */
    private fun vista(): FragmentVista {
        // setup() takes the activity through create, start and resume, and commitNow runs the
        // fragment's lifecycle at once, so its views exist when vista() returns.
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = host.get()
        val fragment = FragmentVista()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun FragmentVista.click(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun theSwitchOpensTheLightsWithTheCurrentState() {
        prefs().edit().putString("lpLuces", "europeo").putInt("frecuencia", 7).putInt("sirena", 2)
            .putBoolean("cbDividirP", true).commit()
        vista().click(R.id.btInterruptor)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Luces::class.java.name, intent.component!!.className)
        // -1 as the default makes a missing extra fail the check rather than match a real value.
        assertEquals(listOf(7, 1, 4, 2), listOf("frecuencia", "nColor1", "nColor2", "nSirena").map { intent.getIntExtra(it, -1) })
        assertTrue(intent.getBooleanExtra("dividir", false))
    }

    @Test
    fun policeAndRescueActAsAPairInTheChosenStyle() {
        val fragment = vista()
        fragment.click(R.id.bt2Rescue)
        // In the default style, rescue gives colours 3 and 2 and police gives 1 and 2; after each
        // click, one of the two buttons is selected and the other is not.
        assertEquals(listOf(3, 2), listOf(fragment.color1, fragment.color2))
        assertTrue(fragment.rescueButton.isSelected && !fragment.policeButton.isSelected)
        fragment.click(R.id.bt1Police)
        assertEquals(listOf(1, 2), listOf(fragment.color1, fragment.color2))
        assertTrue(fragment.policeButton.isSelected && !fragment.rescueButton.isSelected)

        // The style is read when the fragment starts, so a new fragment is built after writing it;
        // in the European style the pairs become 1,5 for police and 6,2 for rescue.
        prefs().edit().putString("lpLuces", "europeo").commit()
        val european = vista()
        european.click(R.id.bt1Police)
        assertEquals(listOf(1, 5), listOf(european.color1, european.color2))
        european.click(R.id.bt2Rescue)
        assertEquals(listOf(6, 2), listOf(european.color1, european.color2))
    }

    @Test
    fun aSirenButtonTurnsItsSirenOnAndTheOthersOff() {
        val fragment = vista()
        // bt3Siren drives siren 1 and bt5Siren drives siren 3: the second press turns siren 1's
        // button back to its plain image, and pressing the lit button again sets sirenNumber to 0.
        fragment.click(R.id.bt3Siren)
        fragment.click(R.id.bt5Siren)
        assertEquals(3, fragment.sirenNumber)
        assertEquals(R.drawable.custom_boton3, imageOf(fragment.siren1Button))
        assertEquals(R.drawable.custom_boton5_selected, imageOf(fragment.siren3Button))
        fragment.click(R.id.bt5Siren)
        assertEquals(0, fragment.sirenNumber)
        assertEquals(R.drawable.custom_boton5, imageOf(fragment.siren3Button))
    }

    @Test
    fun releasingTheFrequencyBarSnapsBothBars() {
        val fragment = vista()
        // Snapping is (position + 5) / 12: 40 gives 45 / 12 = 3, 6 gives 11 / 12 = 0, 7 gives 12 /
        // 12 = 1, 91 gives 96 / 12 = 8. Both bars then sit at 12 times the frequency.
        for ((position, frequency) in listOf(40 to 3, 6 to 0, 7 to 1, 91 to 8)) {
            // Setting the second bar fires onProgressChanged, which copies the position to the
            // first bar. No touch takes place, so the test calls onStopTrackingTouch itself.
            fragment.frequencySeekBar2.progress = position
            assertEquals(position, fragment.frequencySeekBar1.progress)
            shadowOf(fragment.frequencySeekBar2).onSeekBarChangeListener.onStopTrackingTouch(fragment.frequencySeekBar2)
            assertEquals(frequency, fragment.frequency)
            assertEquals(listOf(frequency * 12, frequency * 12),
                listOf(fragment.frequencySeekBar1, fragment.frequencySeekBar2).map(SeekBar::getProgress))
        }
    }

    @Test
    fun rotateFlipsTheOrientationAndMenuOpensTheOlderSettingsInIt() {
        val fragment = vista()
        fragment.click(R.id.bt8Menu)
        val menu = shadowOf(activity).nextStartedActivity
        assertEquals(PrefActivity::class.java.name, menu.component!!.className)
        // The fragment's orientation is read at click time and passed to PrefActivity as the
        // "orientacion" extra.
        assertEquals(1, menu.getIntExtra("orientacion", -1))

        // Rotating requests orientation 0 on the host and stores 0 under "orientacion".
        fragment.click(R.id.bt7Rotar)
        assertEquals(0, activity.requestedOrientation)
        assertEquals(0, prefs().getInt("orientacion", -1))
    }

    @Test
    fun resumeShowsTheSavedStateAndClicksOnlyWithSoundOn() {
        // Frequency 3 shows as 36 on the bar. Light 2 in the European style selects rescue with
        // colours 6 and 2. Siren 4 lights its button, and orientation 0 is requested at start.
        prefs().edit().putInt("frecuencia", 3).putInt("luz", 2).putInt("sirena", 4).putBoolean("cbSonido", false)
            .putString("lpLuces", "europeo").putInt("orientacion", 0).commit()
        val fragment = vista()
        assertEquals(36, fragment.frequencySeekBar1.progress)
        assertEquals(listOf(6, 2), listOf(fragment.color1, fragment.color2))
        assertTrue(fragment.rescueButton.isSelected)
        assertEquals(R.drawable.custom_boton2_e, imageOf(fragment.rescueButton))
        assertEquals(R.drawable.custom_boton6_selected, imageOf(fragment.siren4Button))
        assertEquals(0, activity.requestedOrientation)
        fragment.click(R.id.bt3Siren)
        // With cbSonido false, the siren click creates no click player.
        assertNull(field(fragment, "clickPlayer"))
        fragment.click(R.id.bt1Police)
        // After the pause and resume, the fragment shows the stored rescue and siren 4 again; the
        // police and siren clicks made before the pause no longer show.
        host.pause().resume()
        assertTrue(fragment.rescueButton.isSelected && !fragment.policeButton.isSelected)
        assertEquals(listOf(false, true), listOf(fragment.siren1Selected, fragment.siren4Selected))
        assertEquals(R.drawable.custom_boton3, imageOf(fragment.siren1Button))

        prefs().edit().putBoolean("cbSonido", true).commit()
        // The sound setting is read at start, so a new fragment is needed; its siren click now
        // creates the click player.
        val withSound = vista()
        withSound.click(R.id.bt3Siren)
        assertNotNull(field(withSound, "clickPlayer"))
    }
}
