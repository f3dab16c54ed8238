/*
 * Stand-in for the Google User Messaging Platform (consent) SDK, which no reachable registry
 * serves: only the members the app calls; consent is always given and no form is needed.
 */
package com.google.android.ump;

public class FormError {

    public int getErrorCode() {
        return 0;
    }

    public String getMessage() {
        return "";
    }
}
