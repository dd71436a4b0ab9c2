/*
 * Drives PrefActivity under Robolectric with an "orientacion" extra of 0. It checks what the
 * preferences write to the default shared preferences, which intents and dialogs the entries
 * produce, and when the consent entry and consent dialog appear. Consent comes from the one static
 * ConsentInformation object that a(...) returns, so a status or ad provider set in one test would
 * carry into the next; the @After method resets both. The de-rDE qualifier puts the device in the
 * consent area, and without it no consent entry or dialog shows. Dialogs are found through
 * ShadowDialog's latest dialog, and closing is checked only after idling the main looper.
 */
package com.eldetra.apps.policelights

import android.content.Intent
import android.preference.CheckBoxPreference
import android.preference.ListPreference
import android.preference.PreferenceGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.ads.consent.AdProvider
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PrefActivityTest {
    /**
     * This is a getter, so every read calls a(...) again, which ignores its context and returns
     * the same static instance that the activity also uses.
     */
    private val consent get() = ConsentInformation.a(RuntimeEnvironment.getApplication())

    @After
    fun resetStandIn() {
        // The consent object sits in a static field and outlives each activity, so its status and
        // provider list are put back to empty here.
        consent.setConsentStatus(ConsentStatus.UNKNOWN)
        consent.a().clear()
    }

    /**
     * setup() creates, starts and resumes the activity; the extra of 0 is what the first test
     * reads back as the requested orientation.
     */
    private fun prefActivity() = Robolectric.buildActivity(PrefActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PrefActivity::class.java).putExtra("orientacion", 0)).setup().get()

    /**
     * Sends the preference found by key through onPreferenceTreeClick on the root screen to act as
     * a tap; the deprecated android.preference API is why the warning is suppressed.
     */
    @Suppress("DEPRECATION")
    private fun PrefActivity.tap(key: String) = onPreferenceTreeClick(preferenceScreen, findPreference(key))

    /**
     * Null when no dialog has been shown in this test, which is how the tests assert that nothing
     * asked.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun closed(dialog: AlertDialog): Boolean {
        // Runs the tasks already due on the main looper, so a dismissal posted by a click has
        // taken effect before isShowing is read.
        waitMs(0)
        return !dialog.isShowing
    }

    @Test
    @Suppress("DEPRECATION")
    fun theListStoresWhatTheOlderMainScreenReadsAndAppliesTheOrientation() {
        val activity = prefActivity()
        // The activity copied the extra of 0 into requestedOrientation, and 0 is landscape in
        // ActivityInfo.
        assertEquals(0, activity.requestedOrientation)
        (activity.findPreference("cbDividirP") as CheckBoxPreference).isChecked = true
        (activity.findPreference("lpLuces") as ListPreference).value = "europeo"
        // Setting values through the preference objects persists them, so the shared preferences
        // now hold what the main screen reads.
        assertTrue(prefs().getBoolean("cbDividirP", false))
        assertEquals("europeo", prefs().getString("lpLuces", null))
        // Outside the consent area there is no consent entry and no dialog.
        val others = activity.findPreference("categoria_otros") as PreferenceGroup
        // The order of keys in the group is asserted, so adding or moving an entry fails this
        // line.
        assertEquals(listOf("calificar", "compartir", "masApps", "acerca"), (0 until others.preferenceCount).map { others.getPreference(it).key })
        assertNull(latestDialog())
    }

    @Test
    fun rateShareMoreAppsAndAboutDoTheirActions() {
        val activity = prefActivity()
        activity.tap("calificar")
        // Each tap starts one activity, and nextStartedActivity removes it from the shadow's
        // queue, so each check must follow its own tap.
        assertEquals("market://details?id=com.eldetra.apps.policelights", shadowOf(activity).nextStartedActivity.dataString)
        activity.tap("compartir")
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        // Only the prefix is fixed here; the link after it is not checked.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Police Lights https://"))
        activity.tap("masApps")
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("market://search?q=pub:"))
        activity.tap("acerca")
        assertEquals("Version 1.0", latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun inTheConsentAreaWithNoAnswerTheEntryShowsAndTheDialogAsks() {
        val activity = prefActivity()
        @Suppress("DEPRECATION") assertNotNull(activity.findPreference("eu_consent"))
        // With the status UNKNOWN in the consent area, setup shows the dialog without any tap.
        val dialog = latestDialog()!!
        dialog.findViewById<TextView>(R.id.btn_eu_consent_yes)!!.performClick()
        // The yes button stores the enum name PERSONALIZED under the key consentStatus.
        assertEquals("PERSONALIZED", prefs().getString("consentStatus", null))
        assertTrue(closed(dialog))

        activity.tap("eu_consent")
        val again = latestDialog()!!
        // Tapping the entry must build a new dialog that is showing, not hand back the one already
        // closed.
        assertTrue(again !== dialog && again.isShowing)
        again.findViewById<TextView>(R.id.btn_eu_consent_no)!!.performClick()
        assertEquals("NON_PERSONALIZED", prefs().getString("consentStatus", null))
        assertTrue(closed(again))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun learnMoreListsThePoliciesAndOkClosesIt() {
        // The provider is added before the activity starts so that the learn-more view lists it;
        // the @After method removes it again.
        consent.a().add(AdProvider("Ad Partner", "https://partner.example/privacy"))
        prefActivity()
        latestDialog()!!.findViewById<TextView>(R.id.tv_eu_learn_more)!!.performClick()
        val privacy = latestDialog()!!
        val fields = privacy.findViewById<LinearLayout>(R.id.ll_eu_privacy)!!
        // The expected children are two headers, the app name, one line per ad provider, then OK
        // at index 4; with two providers, OK would move to index 5.
        val texts = (0 until fields.childCount).map { (fields.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Privacy policy of this app", "Police Lights", "Privacy policies of our ad partners", "Ad Partner", "OK"), texts)
        fields.getChildAt(4).performClick()
        assertTrue(closed(privacy))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun inTheConsentAreaWithAStoredAnswerTheEntryShowsWithoutAsking() {
        // With an answer stored, setup asks nothing, yet the entry still shows so the answer can
        // be changed.
        consent.setConsentStatus(ConsentStatus.PERSONALIZED)
        @Suppress("DEPRECATION") assertNotNull(prefActivity().findPreference("eu_consent"))
        assertNull(latestDialog())
    }
}
