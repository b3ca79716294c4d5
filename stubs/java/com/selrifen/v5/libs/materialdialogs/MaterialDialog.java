/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.libs.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** A list dialog. */
public class MaterialDialog {
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private CharSequence[] items = new CharSequence[0];

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder title(int title) {
            builder.setTitle(title);
            return this;
        }

        public Builder itemsCallback(final ListCallback callback) {
            final MaterialDialog dialog = new MaterialDialog();
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // itemView is always null and the dialog is a bare MaterialDialog, unlike
                    // material-dialogs, which passes the tapped row and the shown dialog; items
                    // must be set first.
                    callback.onSelection(dialog, null, which, items[which]);
                }
            });
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
