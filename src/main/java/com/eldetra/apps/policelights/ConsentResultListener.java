package com.eldetra.apps.policelights;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;

/**
 * The answer to PrefActivity's consent update, asked only in the consent area: the consent entry
 * is shown again, and the user is asked when no answer is stored yet or when they asked from the
 * entry.
 */
final class ConsentResultListener implements ConsentInfoUpdateListener {

    private final PrefActivity activity;

    private final boolean fromPreferences;

    ConsentResultListener(PrefActivity activity, boolean fromPreferences) {
        this.activity = activity;
        this.fromPreferences = fromPreferences;
    }

    /**
     * Outside the entry, a stored PERSONALIZED or NON_PERSONALIZED answer only shows the entry;
     * UNKNOWN also opens the dialog.
     */
    @Override
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // Asked from the entry, the entry is already shown.
        if (!this.fromPreferences) {
            this.activity.showConsentPreference();
        }
        // From the entry the dialog opens for any status, so a stored answer can be changed.
        if (this.fromPreferences || consentStatus == ConsentStatus.UNKNOWN) {
            this.activity.showConsentDialog(this.fromPreferences);
        }
    }
}
