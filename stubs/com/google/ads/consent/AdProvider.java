/*
 * Stand-in for the older consent library, which no registry here serves, under the short member
 * names that the app calls. The status is kept in memory; there are no ad providers unless a test
 * adds them.
 */
package com.google.ads.consent;

public class AdProvider {
    private final String name;
    private final String privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /** The provider's name. */
    public String b() {
        return name;
    }

    /** The address of the provider's privacy policy. */
    public String c() {
        return privacyPolicyUrl;
    }
}
