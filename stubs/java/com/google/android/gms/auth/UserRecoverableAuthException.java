/*
 * Stand-in for Google Play services sign-in (com.google.android.gms), an outside service: only the
 * members that the login screen calls. The sign-in result is read from the intent that comes back.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
