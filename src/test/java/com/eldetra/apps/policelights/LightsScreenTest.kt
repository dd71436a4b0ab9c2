/*
 * Robolectric tests of SirenActivity and its SirenActivityFragment, the lights screen. Each test
 * builds the activity from an intent whose extras set the sequence, colours, siren, split layout,
 * brightness and orientation, and then steps the main looper. steps() waits for the next scheduled
 * task, names the colour each view shows, and adds how many milliseconds remain until the task
 * after it. The result is a trace of colour and duration per step, which the tests compare with
 * the expected pattern and its restart. Other tests cover siren playback, window settings, tap to
 * close, and pause and resume.
 */
package com.eldetra.apps.policelights

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.media.SoundPool
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LightsScreenTest {
    /**
     * Only these five colours have names; getValue throws on any other colour, so an unexpected
     * colour fails the test.
     */
    private val names = mapOf(Color.BLACK to "black", Color.WHITE to "white", Color.RED to "red",
        Color.BLUE to "blue", Color.parseColor("#ffbf00") to "amber")

    /**
     * split and bright are always put, by default a single panel at full brightness. The Int
     * extras are added only when given, so leaving one out tests the screen without it.
     */
    private fun lights(vararg extras: Pair<String, Int>, split: Boolean = false, bright: Boolean = true) =
        lights(Intent(RuntimeEnvironment.getApplication(), SirenActivity::class.java).apply {
            extras.forEach { (key, value) -> putExtra(key, value) }
            putExtra("splitScreen", split)
            putExtra("maxBrightnessSiren", bright)
        })

    private fun lights(intent: Intent): ActivityController<SirenActivity> =
        Robolectric.buildActivity(SirenActivity::class.java, intent).setup()

    private fun SirenActivity.sirenFragment() = supportFragmentManager.findFragmentById(R.id.sirenFragment)!!

    /**
     * The time from now until the main looper's next queued task; right after a step has run, this
     * is how long its colour stays.
     */
    private fun untilNextStep() =
        shadowOf(Looper.getMainLooper()).nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis()

    /** Runs the next steps: what each paints on the given views, and how long it stays. */
    private fun steps(activity: SirenActivity, count: Int, vararg views: Int) = (1..count).map {
        // Waiting exactly that long runs the next step; the screen is then read, together with the
        // delay of the step queued after it.
        waitMs(untilNextStep())
        views.joinToString("|") { names.getValue(colorOf(activity.findViewById(it))) } + " " + untilNextStep()
    }

    @Test
    fun onFromTheMainScreenFlashesTheChosenColours() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.btLight1).performClick()
        main.findViewById<View>(R.id.btLight2).performClick()
        main.findViewById<View>(R.id.btON).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SirenActivity::class.java.name, intent.component!!.className)
        val activity = lights(intent).get()
        // One click on each light button gives colours 1 and 2, blue and amber, and the trace
        // matches the start of sequence 0 in the next test.
        assertEquals(listOf("blue 100", "black 100", "blue 100", "black 500", "amber 100"),
            steps(activity, 5, R.id.lightsMain))
    }

    @Test
    fun aSequenceRunsItsStepsInItsColoursAndDelaysThenStartsAgain() {
        val activity = lights("sequence" to 0, "color1" to 1, "color2" to 2).get()
        // Before the first step the panel is black.
        assertEquals("black", names[colorOf(activity.findViewById(R.id.lightsMain))])
        // Sequence 0 flashes colour 1 twice for 100 ms with 100 ms of black between, holds black
        // for 500 ms, does the same with colour 2, and the ninth step starts over in blue.
        assertEquals(listOf("blue 100", "black 100", "blue 100", "black 500", "amber 100", "black 100",
            "amber 100", "black 500", "blue 100"), steps(activity, 9, R.id.lightsMain))
    }

    @Test
    fun colourFivePastTheTableShowsTheFirstColour() {
        // Colour 5 lies past the colour table and is painted as the first colour, red.
        assertEquals(listOf("red 100"), steps(lights("color1" to 5).get(), 1, R.id.lightsMain))
    }

    @Test
    fun splitScreenFlashesEachColourOnItsOwnHalf() {
        val activity = lights("sequence" to 0, "color1" to 1, "color2" to 2, split = true).get()
        // In the split layout, colour 1 flashes only on the first half and colour 2 only on the
        // second, with the same timings as the single panel; the other half stays black.
        assertEquals(listOf("blue|black 100", "black|black 100", "blue|black 100", "black|black 500",
            "black|amber 100", "black|black 100", "black|amber 100", "black|black 500"),
            steps(activity, 8, R.id.lightsSplit1, R.id.lightsSplit2))
    }

    @Test
    fun sequencesSevenAndEightAlternateTheColoursAndBlinkWhenBothAreTheSame() {
        val seven = lights("sequence" to 7, "color1" to 1, "color2" to 2)
        // Sequence 7 alternates the two colours every 300 ms, starting with colour 2, amber.
        assertEquals(listOf("amber 300", "blue 300"), steps(seven.get(), 2, R.id.lightsMain))
        // Pausing stops this screen's steps, so the next trace comes only from the sequence 8
        // screen, which alternates black and red every 500 ms.
        seven.pause()
        assertEquals(listOf("black 500", "red 500"), steps(lights("sequence" to 8).get(), 2, R.id.lightsMain))
    }

    @Test
    fun theChosenSirenLoopsOnceLoadedAndSirenZeroLoadsNone() {
        // Siren n picks the nth sound of this list. Once the pool reports the sound as loaded, it
        // plays with loop -1, which SoundPool treats as endless, and no other siren is played.
        val sirens = listOf(R.raw.wail, R.raw.yelp, R.raw.piercer, R.raw.hilo)
        for ((index, sound) in sirens.withIndex()) {
            val pool = field(lights("siren" to index + 1).get().sirenFragment(), "soundPool") as SoundPool
            shadowOf(pool).notifyResourceLoaded(sound, true)
            assertEquals(-1, shadowOf(pool).getResourcePlaybacks(sound).single().loop)
            assertTrue(sirens.minus(sound).none { shadowOf(pool).wasResourcePlayed(it) })
        }
        // Without a siren extra the fragment has no SoundPool.
        assertNull(field(lights().get().sirenFragment(), "soundPool"))
    }

    @Test
    fun theWindowStaysOnAtTheChosenBrightnessAndOrientation() {
        // Orientation extra 1 requests landscape. A bright screen sets the brightness to 1 and
        // keeps the screen on; bright = false leaves the brightness to the system.
        val landscape = lights("orientationScreen" to 1).get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.requestedOrientation)
        val bright = landscape.window.attributes
        assertEquals(1f, bright.screenBrightness)
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, bright.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, lights(bright = false).get().window.attributes.screenBrightness)
    }

    @Test
    fun aTapClosesTheScreen() {
        val activity = lights(split = true).get()
        // A tap on lightsMain finishes the activity even in the split layout.
        activity.findViewById<View>(R.id.lightsMain).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pausingStopsLightsAndSoundAndResumingStartsAgainFromBlack() {
        val controller = lights("sequence" to 0, "color1" to 1, "siren" to 1)
        val fragment = controller.get().sirenFragment()
        steps(controller.get(), 1, R.id.lightsMain)
        // Pausing releases the sound pool and stops the steps: five seconds later the panel still
        // shows the blue of the last step.
        controller.pause()
        assertNull(field(fragment, "soundPool"))
        waitMs(5000)
        assertEquals("blue", names[colorOf(controller.get().findViewById(R.id.lightsMain))])

        // Resuming starts over with 500 ms of black before the first blue, and a new pool plays
        // the wail once it is loaded.
        controller.resume()
        assertEquals(listOf("black 500", "blue 100"), steps(controller.get(), 2, R.id.lightsMain))
        val pool = field(fragment, "soundPool") as SoundPool
        shadowOf(pool).notifyResourceLoaded(R.raw.wail, true)
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.wail))
    }
}
