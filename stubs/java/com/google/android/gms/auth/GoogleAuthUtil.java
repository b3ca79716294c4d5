/*
 * Stand-in for Google Play services sign-in (com.google.android.gms), an outside service: only the
 * members that the login screen calls. The sign-in result is read from the intent that comes back.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {
    /** The account's token for these scopes. */
    public static String getToken(Context context, String accountName, String scopes)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("no account");
        }
        return "ya29." + Base64.encodeToString((accountName + " " + scopes).getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
