/*
 * Starts the app as a launcher would. It asks the package manager for the package's launch intent,
 * loads the activity class named there and runs it through setup with Robolectric. It then finds
 * the one MainActivityFragment, prints the activity's title and class, walks the fragment's view
 * tree printing each view that has an id, and prints the current selection.
 */
package com.eldetra.apps.policelights

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command: launches the app from its manifest's launcher entry, with
 * Robolectric as its host, and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenLauncher {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        val main = (activity as FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<MainActivityFragment>().single()
        println("${activity.title} - ${activity.javaClass.simpleName}")
        printViews(main.requireView())
        println("Selection: sequence ${main.sequence}, light colours ${main.color1} and ${main.color2}, " +
                "siren ${if (main.siren == 0) "off" else main.siren}")
    }

    private fun printViews(view: View) {
        // Views without an id are skipped, but their children are still visited.
        if (view.id != View.NO_ID) {
            // Seek bars also print their progress and maximum.
            val state = if (view is SeekBar) " at ${view.progress} of ${view.max}" else ""
            println("  ${view.javaClass.simpleName} ${view.resources.getResourceEntryName(view.id)}$state")
        }
        // Depth first: each view is printed before its children, in child order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printViews(view.getChildAt(it)) }
    }
}
