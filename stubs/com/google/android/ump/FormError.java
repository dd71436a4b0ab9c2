/*
 * Stand-in for the User Messaging Platform, which no registry here serves: the consent status is
 * kept in memory and no form can be shown. Only the members that the app calls.
 */
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
