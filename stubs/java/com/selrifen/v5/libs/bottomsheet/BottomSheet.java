/*
 * Stand-in for the SelriFen channel SDK (com.selrifen.v5: sign-in, billing, share), which can't be
 * had: only the members that the game and its LoginFragment call.
 */
package com.selrifen.v5.libs.bottomsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.PopupMenu;

/** A dialog listing a menu resource's items; it answers with the picked item's id. */
public class BottomSheet {
    public static class Builder {
        private final Activity activity;
        private String title;
        private int menu;
        private DialogInterface.OnClickListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder sheet(int menuRes) {
            this.menu = menuRes;
            return this;
        }

        public Builder listener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog show() {
            Menu items = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
            activity.getMenuInflater().inflate(menu, items);
            final int[] ids = new int[items.size()];
            CharSequence[] titles = new CharSequence[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.getItem(i).getItemId();
                titles[i] = items.getItem(i).getTitle();
            }
            return new AlertDialog.Builder(activity).setTitle(title).setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClick(dialog, ids[which]);
                }
            }).show();
        }
    }
}
