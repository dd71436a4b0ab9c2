package com.eldetra.apps.policelights

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager

class MainActivity : AppCompatActivity() {

    private var mainFragment: MainActivityFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored value: 0 portrait, 1 landscape; anything else leaves the orientation to the device.
        when (PreferenceManager.getDefaultSharedPreferences(this).getInt("orientationScreen", 2)) {
            0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_main)
    }

    /**
     * Called by MainActivityFragment once its views exist, so the activity can hand it the
     * moments it saves its selection and releases its sound.
     */
    fun onFragmentViewCreated() {
        // mainFragment stays null until this runs, so onPause and onDestroy skip saving and
        // releasing until then.
        mainFragment = supportFragmentManager.findFragmentById(R.id.mainFragment) as MainActivityFragment
    }

    override fun onPause() {
        super.onPause()
        mainFragment?.saveState()
    }

    override fun onDestroy() {
        // Audio is released before super.onDestroy, while the fragment still exists.
        mainFragment?.releaseAudio()
        super.onDestroy()
    }

    /**
     * The menu button of FragmentVista: opens the older settings screen in the fragment's
     * orientation.
     */
    fun mostrarMenu(view: View) {
        val intent = Intent(this, PrefActivity::class.java)
        // The view must sit inside a FragmentVista, or findFragment throws IllegalStateException.
        intent.putExtra("orientacion", FragmentManager.findFragment<FragmentVista>(view).getOrientation())
        startActivity(intent)
    }
}
