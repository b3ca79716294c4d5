/*
 * Stand-in for Google Play services sign-in (com.google.android.gms), an outside service: only the
 * members that the login screen calls. The sign-in result is read from the intent that comes back.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GoogleAuthUtil {
    /** Accounts that were asked for their consent already. */
    private static final Set<String> asked = new HashSet<String>();

    /** The account's token for these scopes; an account's first request asks for its consent. */
    public static String getToken(Context context, String accountName, String scopes)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("no account");
        }
        synchronized (asked) {
            if (asked.add(accountName)) {
                throw new UserRecoverableAuthException("consent required",
                        new Intent("com.google.android.gms.auth.CONSENT").setPackage("com.google.android.gms"));
            }
        }
        return "ya29." + Base64.encodeToString((accountName + " " + scopes).getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
