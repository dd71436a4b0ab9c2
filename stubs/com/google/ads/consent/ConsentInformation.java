/*
 * Stand-in for the older consent library, which no registry here serves, under the short member
 * names that the app calls. The status is kept in memory; there are no ad providers unless a test
 * adds them.
 */
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {
    private static final ConsentInformation instance = new ConsentInformation();

    private final List<AdProvider> adProviders = new ArrayList<>();

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /** The app's instance. */
    public static ConsentInformation a(Context context) {
        return instance;
    }

    /** Forgets the stored answer. */
    public void h() {
        consentStatus = ConsentStatus.UNKNOWN;
    }

    /** Updates the consent info of these publishers and answers the listener with the status. */
    public void a(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers at once, never failing; the library asks its server first.
        listener.onConsentInfoUpdated(consentStatus);
    }

    /** The ad providers, in the order they are shown; a test may add to it. */
    public List<AdProvider> a() {
        return adProviders;
    }

    /** Only a test sets this. */
    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}
