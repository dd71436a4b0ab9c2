/*
 * Stand-in for Google Mobile Ads, which no registry here serves: it lets the app's code run and
 * serves no ads. Only the members that the app calls.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean serving = false;

    private FullScreenContentCallback fullScreenContentCallback;

    /** Only a test sets this: then load answers with an ad instead of failing. */
    public static void setServing(boolean serving) {
        InterstitialAd.serving = serving;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        // Answers within the call; the library answers later, on the main thread.
        if (serving) {
            callback.onAdLoaded(new InterstitialAd());
        } else {
            callback.onAdFailedToLoad(new LoadAdError("No ad is served here"));
        }
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Nothing can be shown here: the ad counts as shown, then as closed by the user. */
    public void show(Activity activity) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
