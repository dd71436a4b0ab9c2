/*
 * Stand-in for the User Messaging Platform, which no registry here serves: the consent status is
 * kept in memory and no form can be shown. Only the members that the app calls.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
