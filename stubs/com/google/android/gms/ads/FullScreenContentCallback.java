/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it lets the app's code run and
 * serves no ads. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
