package com.eldetra.apps.policelights

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts SirenActivityFragment, which reads the lights and siren settings from this activity's
 * intent.
 */
class SirenActivity : AppCompatActivity() {

    /**
     * Unlike MainActivity, the orientation comes from the launching intent, not stored
     * preferences, though the key name is the same.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extra: 0 portrait, 1 landscape; anything else leaves the orientation as it is.
        when (intent.getIntExtra("orientationScreen", 2)) {
            0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_siren)
    }
}
