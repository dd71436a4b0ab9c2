package com.eldetra.apps.policelights;

import android.view.View;

/**
 * "Learn more" in the consent dialog opens the privacy dialog.
 */
final class LearnMoreListener implements View.OnClickListener {

    private final PrefActivity activity;

    LearnMoreListener(PrefActivity activity) {
        this.activity = activity;
    }

    /**
     * The consent dialog is not dismissed, so it is still there once the privacy dialog closes.
     */
    @Override
    public void onClick(View v) {
        this.activity.showPrivacyDialog();
    }
}
