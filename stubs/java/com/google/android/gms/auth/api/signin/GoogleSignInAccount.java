/*
 * Stand-in for Google Play services sign-in (com.google.android.gms), an outside service: only the
 * members that the login screen calls. The sign-in result is read from the intent that comes back.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
