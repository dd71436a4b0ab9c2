/*
 * Builds the settings screen from the preferences XML and keeps the "eu_consent" entry detached
 * from "category_others" until the host PreferenceActivity re-adds it through
 * addEuConsentPreference. Clicks on "about" show a dialog, and clicks on the consent entry ask the
 * activity for the consent form.
 */
package com.eldetra.apps.policelights

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup

class PreferenceActivityFragment : PreferenceFragmentCompat() {

  /**
   * Keeps the detached entry so it can be re-added; it is null until onCreatePreferences runs, so
   * adding before that throws.
   */
  private var consentPreference: Preference? = null
  private var intent: Intent? = null


  // The consent entry stays hidden until the activity decides it is needed
  private fun removeEuConsentPreference() {
    findPreference<PreferenceGroup>("category_others")!!.removePreference(consentPreference!!)
  }

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    addPreferencesFromResource(R.xml.preferences)

    if (requireActivity().intent != null) {
      intent = requireActivity().intent
    }

    consentPreference = findPreference("eu_consent")
    // Removal relies on the reference stored just above, so it must come after the lookup.
    removeEuConsentPreference()
    (activity as PreferenceActivity).requestConsent()
  }

  override fun onPreferenceTreeClick(preference: Preference): Boolean {
    when (preference.key) {
      "about" -> AboutDialogs.show(requireContext())

      "eu_consent" -> (activity as PreferenceActivity).requestConsentForm()
    }
    // Every click still reaches the base class after the keys above are handled.
    return super.onPreferenceTreeClick(preference)
  }

  fun addEuConsentPreference() {
    findPreference<PreferenceGroup>("category_others")!!.addPreference(consentPreference!!)
  }
}
