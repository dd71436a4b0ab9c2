/*
 * Stand-in for the User Messaging Platform, which no registry here serves: the consent status is
 * kept in memory and no form can be shown. Only the members that the app calls.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** A device outside the consent area until a test says otherwise. */
    private int consentStatus = ConsentStatus.UNKNOWN;

    public int getConsentStatus() {
        return consentStatus;
    }

    /** Only a test sets this, e.g. to ConsentStatus.REQUIRED. */
    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public boolean canRequestAds() {
        // Here UNKNOWN allows ads too; the library needs NOT_REQUIRED or OBTAINED.
        return consentStatus != ConsentStatus.REQUIRED;
    }

    /** The status is already known here; like the service, the answer comes on the main thread. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }
}
