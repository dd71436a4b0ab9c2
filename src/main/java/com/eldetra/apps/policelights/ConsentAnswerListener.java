package com.eldetra.apps.policelights;

import android.view.View;

/**
 * A button of the consent dialog: stores its answer and closes the dialog.
 */
class ConsentAnswerListener implements View.OnClickListener {

    private final PrefActivity activity;

    private final String consentStatus;

    ConsentAnswerListener(PrefActivity activity, String consentStatus) {
        this.activity = activity;
        this.consentStatus = consentStatus;
    }

    /**
     * Stores the answer before dismissing; consentDialog must be non-null when a button is
     * clicked.
     */
    @Override
    public void onClick(View v) {
        this.activity.saveConsentStatus(this.consentStatus);
        this.activity.consentDialog.dismiss();
    }
}
