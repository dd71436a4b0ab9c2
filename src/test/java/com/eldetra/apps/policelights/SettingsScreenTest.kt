/*
 * Runs the settings screen, PreferenceActivity with its PreferenceActivityFragment in
 * R.id.settings_container, under Robolectric. It checks that switch changes reach MainActivity and
 * SirenActivity, the switch defaults, the about dialog, when the consent entry shows, and the
 * interstitial on back. The consent status lives in the static ConsentInformation held by
 * UserMessagingPlatform, and ad serving in a static flag of InterstitialAd, so both outlive a test
 * and are reset after each one. With serving off, InterstitialAd.load reports a failure; with it
 * on, it returns an ad whose show fires the shown and dismissed callbacks at once.
 */
package com.eldetra.apps.policelights

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Read on each use, but it always returns the same static object, so a status set here is what
     * the next activity built sees.
     */
    private val consent get() = UserMessagingPlatform.getConsentInformation(RuntimeEnvironment.getApplication())

    @After
    fun resetStandIns() {
        consent.consentStatus = ConsentInformation.ConsentStatus.UNKNOWN
        // serving is static in InterstitialAd, so leaving it on would make later tests load an ad.
        InterstitialAd.setServing(false)
    }

    /**
     * Starts without an intent, unlike the first test, which reuses the intent that MainActivity
     * sends.
     */
    private fun settings() = Robolectric.buildActivity(PreferenceActivity::class.java).setup().get()

    /**
     * The preferences live in the fragment, so lookups go through it rather than through the
     * activity.
     */
    private fun PreferenceActivity.list() =
        supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceActivityFragment

    /**
     * Counts log lines with exactly this text under this tag, so a change to the logged message
     * makes the count drop to 0.
     */
    private fun adsShown() = ShadowLog.getLogsForTag("MyInterstitial").count { it.msg == "The ad was shown." }

    @Test
    fun switchesChangedInSettingsReachTheLightsScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The click only queues an intent; building PreferenceActivity from nextStartedActivity is
        // what opens the settings screen.
        main.get().findViewById<View>(R.id.btSettings).performClick()
        val activity = Robolectric.buildActivity(PreferenceActivity::class.java,
            shadowOf(main.get()).nextStartedActivity).setup().get()
        assertEquals("Settings", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        // The bitwise and isolates the home-as-up flag, and any nonzero result means it is set.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)

        // Each click flips a switch away from its default: splitScreen goes from false to true,
        // and maxBrightnessSiren from true to false.
        activity.list().findPreference<SwitchPreferenceCompat>("splitScreen")!!.performClick()
        activity.list().findPreference<SwitchPreferenceCompat>("maxBrightnessSiren")!!.performClick()
        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)

        // Pause then resume returns MainActivity to the foreground, as after leaving settings,
        // before the ON button is pressed.
        main.pause().resume()
        main.get().findViewById<View>(R.id.btON).performClick()
        val lights = Robolectric.buildActivity(SirenActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        // lightsSplit2 exists because splitScreen is now on, and the brightness is -1, the
        // window's no-override value, because maxBrightnessSiren is now off.
        assertNotNull(lights.findViewById(R.id.lightsSplit2))
        assertEquals(-1f, lights.window.attributes.screenBrightness)
    }

    @Test
    fun switchesStartAtTheDefaultsTheOtherScreensRead() {
        val list = settings().list()
        val keys = listOf("splitScreen", "buttonSound", "preventScreenLock", "maxBrightnessStart", "maxBrightnessSiren")
        // The list follows the order of keys, so only splitScreen and maxBrightnessStart start
        // off.
        assertEquals(listOf(false, true, true, false, true), keys.map { list.findPreference<SwitchPreferenceCompat>(it)!!.isChecked })
    }

    @Test
    fun aboutShowsTheAppsNameAndVersion() {
        settings().list().findPreference<Preference>("about")!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Version 1.0", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper so the dismissal caused by the positive button has run before
        // isShowing is read.
        waitMs(0)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theConsentEntryShowsOnlyWhereConsentIsRequiredAndOpensThePrivacyOptions() {
        // Under UNKNOWN, the status after reset, the entry is absent.
        assertNull(settings().list().findPreference<Preference>("eu_consent"))

        // Only screens built after this line see REQUIRED, which is why a fresh activity is built.
        consent.consentStatus = ConsentInformation.ConsentStatus.REQUIRED
        val entry = settings().list().findPreference<Preference>("eu_consent")!!
        entry.performClick()
        // No form can be shown, so the log line from showPrivacyOptionsForm is the only sign that
        // it was called.
        assertTrue(ShadowLog.getLogsForTag("UserMessagingPlatform").any { it.msg.startsWith("Privacy options form requested") })
    }

    @Test
    fun backShowsALoadedInterstitialOnceThenLeaves() {
        // Set before settings() so the load made while the activity starts gets an ad.
        InterstitialAd.setServing(true)
        val activity = settings()
        activity.onBackPressedDispatcher.onBackPressed()
        // Exactly one ad counts, because show fires the shown and dismissed callbacks together,
        // and the activity still finishes afterwards.
        assertEquals(1, adsShown())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backLeavesAtOnceWithoutAnAdOrWhereConsentIsRequired() {
        val activity = settings()
        // With serving off the load fails, so back finishes at once and nothing is logged.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, adsShown())
        assertTrue(activity.isFinishing)

        InterstitialAd.setServing(true)
        // Both are set before the activity starts: even with ads served, REQUIRED makes
        // canRequestAds false, and the activity holds no interstitial.
        consent.consentStatus = ConsentInformation.ConsentStatus.REQUIRED
        val withoutConsent = settings()
        assertNull(withoutConsent.getInterstitialAd())
    }
}
