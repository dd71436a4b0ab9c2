/*
 * Helpers shared by the Robolectric tests: reading the default shared preferences, the resource
 * behind an image and a background colour, a private field, advancing the main looper, and
 * registering sounds so MediaPlayer can create players for them.
 */
package com.eldetra.apps.policelights

import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

fun imageOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

/**
 * Throws ClassCastException when the background is not a ColorDrawable.
 */
fun colorOf(view: View) = (view.background as ColorDrawable).color

/**
 * Searches only the object's own class, not its superclasses; an unknown name throws
 * NoSuchFieldException.
 */
fun field(owner: Any, name: String): Any? =
    owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

/**
 * With 0 it runs only the tasks already due and leaves the clock where it is.
 */
fun waitMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** MediaPlayer.create answers null under Robolectric for a sound it knows nothing of. */
fun knowSounds(vararg raw: Int) = raw.forEach {
    // Registers each raw id under the app's android.resource URI as a sound 100 ms long with no
    // preparation delay.
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://com.eldetra.apps.policelights/$it"),
        ShadowMediaPlayer.MediaInfo(100, 0))
}
