/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.commons;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class ErrorNotifier {
    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
