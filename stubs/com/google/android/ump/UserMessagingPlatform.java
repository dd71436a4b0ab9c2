/*
 * Stand-in for the User Messaging Platform, which no registry here serves: the consent status is
 * kept in memory and no form can be shown. Only the members that the app calls.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final String TAG = "UserMessagingPlatform";

    private static final ConsentInformation consentInformation = new ConsentInformation();

    /** One per app. */
    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // Shows no form, even when REQUIRED; dismissed at once.
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        Log.i(TAG, "Privacy options form requested; no form can be shown here");
        listener.onConsentFormDismissed(null);
    }
}
