/*
 * Dismisses PrefActivity's privacy dialog on OK. It reads the dialog field from the activity at
 * click time, not when the listener is built.
 */
package com.eldetra.apps.policelights;

import android.view.View;

/**
 * OK in the privacy dialog closes it.
 */
final class OkDismissListener implements View.OnClickListener {

    private final PrefActivity activity;

    OkDismissListener(PrefActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.privacyDialog.dismiss();
    }
}
