/*
 * Robolectric tests of Luces, the older lights screen, launched with colours 1 and 2 and a given
 * frequency, siren and split flag. frames() waits 300 ms per frame, the fixed delay of
 * LucesRunnable, and then names the colour of each given view. The tests check the frame pattern
 * and its restart, the split halves, the looping siren and its release on pause, the window flags,
 * and that a tap closes the screen and stops the frames.
 */
package com.eldetra.apps.policelights

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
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
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class LucesTest {
    /**
     * Colour 2 shows as this red. Any colour without a name makes getValue throw, which fails the
     * test.
     */
    private val names = mapOf(Color.BLACK to "black", Color.BLUE to "blue", Color.rgb(255, 42, 42) to "red", Color.WHITE to "white")

    private fun luces(frequency: Int, siren: Int = 0, split: Boolean = false): ActivityController<Luces> {
        val intent = Intent(RuntimeEnvironment.getApplication(), Luces::class.java)
            .putExtra("frecuencia", frequency).putExtra("nColor1", 1).putExtra("nColor2", 2)
            .putExtra("nSirena", siren).putExtra("dividir", split)
        return Robolectric.buildActivity(Luces::class.java, intent).setup()
    }

    /** The next frames, 300 ms apart, as the given views show them. */
    private fun frames(activity: Luces, count: Int, vararg views: Int) = (1..count).map {
        waitMs(300)
        views.joinToString("|") { names.getValue(colorOf(activity.findViewById(it))) }
    }

    @Test
    fun aFrequencyPaintsItsPatternFrameByFrameThenStartsAgain() {
        val activity = luces(0).get()
        // The first frame comes 300 ms after start; until then the panel is black.
        assertEquals("black", names[colorOf(activity.findViewById(R.id.rlLuces))])
        // At frequency 0, colour 1 blinks twice with black between, then colour 2 twice, eight
        // frames in all; the ninth starts over.
        assertEquals(listOf("blue", "black", "blue", "black", "red", "black", "red", "black", "blue"),
            frames(activity, 9, R.id.rlLuces))
    }

    @Test
    fun splitLightsPaintEachColourOnItsHalfAndWhiteOnEachInTurn() {
        val activity = luces(1, split = true).get()
        // At frequency 1 in split mode, blue blinks twice on the first half, then white shows on
        // the first half, then white on the second, then red on the second.
        assertEquals(listOf("blue|black", "black|black", "blue|black", "black|black", "white|black", "black|black",
            "black|white", "black|black", "black|red"), frames(activity, 9, R.id.fondo1, R.id.fondo2))
    }

    @Test
    fun theChosenSirenLoopsUntilTheScreenIsLeftAndNoneWithSirenZero() {
        knowSounds(R.raw.wail, R.raw.yelp, R.raw.piercer, R.raw.hilo)
        for ((index, sound) in listOf(R.raw.wail, R.raw.yelp, R.raw.piercer, R.raw.hilo).withIndex()) {
            // Siren n plays the nth sound of this list, looping from the start. Pausing releases
            // the player, which leaves it in the END state.
            val controller = luces(0, siren = index + 1)
            val player = field(controller.get(), "sirenPlayer") as MediaPlayer
            assertEquals(sound, shadowOf(player).sourceResId)
            assertTrue(player.isLooping && player.isPlaying)
            controller.pause()
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        }
        // Siren 0 creates no player.
        assertNull(field(luces(0).get(), "sirenPlayer"))
    }

    @Test
    fun theWindowIsFullScreenAtFullBrightnessAndKeptOn() {
        val attributes = luces(0).get().window.attributes
        val flags = WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        assertEquals(flags, attributes.flags and flags)
        assertEquals(1f, attributes.screenBrightness)
    }

    @Test
    fun aTapStopsThePatternAndClosesTheScreen() {
        // Both the single panel and the second split half close the screen when tapped.
        for ((split, view) in listOf(false to R.id.rlLuces, true to R.id.fondoLuces2)) {
            val activity = luces(0, split = split).get()
            activity.findViewById<View>(view).performClick()
            assertTrue(activity.isFinishing)
            // Three frame delays later the first background is still black, so no frame ran after
            // the tap.
            waitMs(900)
            assertEquals(Color.BLACK, colorOf(activity.findViewById(if (split) R.id.fondo1 else R.id.rlLuces)))
        }
    }
}
