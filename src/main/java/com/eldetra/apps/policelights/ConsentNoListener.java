package com.eldetra.apps.policelights;

/**
 * No in the consent dialog: non-personalized ads.
 */
final class ConsentNoListener extends ConsentAnswerListener {

    /**
     * The string is spelled as the ConsentStatus constant NON_PERSONALIZED.
     */
    ConsentNoListener(PrefActivity activity) {
        super(activity, "NON_PERSONALIZED");
    }
}
