/*
 * Stand-in for the older consent library, which no registry here serves, under the short member
 * names that the app calls. The status is kept in memory; there are no ad providers unless a test
 * adds them.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
