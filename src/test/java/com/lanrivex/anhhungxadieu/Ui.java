package com.lanrivex.anhhungxadieu;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.content.DialogInterface;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import launcher.GameDevice;
import shell.support.DialogTipsManager;
import shell.support.ResourceUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a player sees and presses: the shell's dialogs. */
final class Ui {
    /** Starts the game with an update server that has no update, until it runs. */
    static GameDevice play(File server) throws Exception {
        GameDevice device = GameDevice.launch(server);
        assertTrue("game runs", device.runUntil(GameDevice::playing, 30000));
        return device;
    }

    static GameDevice play() throws Exception {
        return play(GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0"));
    }

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean showing(DialogTipsManager.DialogEnum kind) {
        AlertDialog dialog = latest();
        return dialog != null && dialog.isShowing() && kind.getTitle().equals(String.valueOf(shadowOf(dialog).getTitle()));
    }

    /** Waits for the dialog of this kind and answers it with a button. */
    static AlertDialog answer(GameDevice device, DialogTipsManager.DialogEnum kind, int button) {
        assertTrue(kind + " shown", device.runUntil(() -> showing(kind), 20000));
        AlertDialog dialog = latest();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Every text that the named view of the shell layout shows from now on. */
    static List<String> texts(Activity activity, String view) {
        final List<String> texts = new ArrayList<String>();
        ((TextView) activity.findViewById(ResourceUtil.getId(activity, view))).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
