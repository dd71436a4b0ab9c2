package com.eldetra.apps.policelights;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether the device is in the EU consent area, from the country it is set to.
 */
final class ConsentChecker {

    /** The European Economic Area, the United Kingdom and Switzerland. */
    private static final Set<String> CONSENT_AREA = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU",
            "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK",
            "IS", "LI", "NO", "GB", "CH"));

    /**
     * Uses the country of the first configured locale, not the device's location; an empty
     * country, as with a language-only locale, is outside the area.
     */
    static boolean isConsentRequired(Context context) {
        return CONSENT_AREA.contains(
                ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0).getCountry());
    }
}
