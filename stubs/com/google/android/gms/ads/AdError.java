/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it lets the app's code run and
 * serves no ads. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Message only; no code or domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
