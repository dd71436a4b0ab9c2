package com.eldetra.apps.policelights;

/**
 * Yes in the consent dialog: personalized ads.
 */
final class ConsentYesListener extends ConsentAnswerListener {

    ConsentYesListener(PrefActivity activity) {
        // The string is spelled as the ConsentStatus constant PERSONALIZED.
        super(activity, "PERSONALIZED");
    }
}
