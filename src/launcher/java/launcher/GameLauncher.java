package launcher;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import shell.gamelib.GameContext;
import shell.support.ResourceUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game under Robolectric as Android would (README: the start command) and prints what
 * the screen shows and what the engine stand-in receives, until the game runs.
 */
public class GameLauncher {
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        private int engineSeen;
        private AlertDialog dialog;

        @Test
        public void start() throws Exception {
            GameDevice device = GameDevice.launch(new File(System.getProperty("update.server", "stubs/update-server")));
            System.out.println("[screen] MainActivity started, landscape " + GameContext.WIDTH + "x" + GameContext.HEIGHT);
            for (String name : new String[] {"tipText", "reCursVer", "resUpVer"}) {
                TextView view = device.activity.findViewById(ResourceUtil.getId(device.activity, name));
                print(name, view.getText());
                view.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        print(name, s);
                    }
                });
            }
            boolean running = device.runUntil(() -> show(device) && GameDevice.playing()
                    && GameDevice.engineCalls().contains("tick 3"), 120000);
            show(device);
            System.out.println(running ? "[screen] the game runs: PLAYING ongoing, welcome layout removed, frames ticking"
                    : "[screen] the game did not start");
            if (!running) {
                throw new AssertionError("the game did not start");
            }
        }

        private static void print(String view, CharSequence text) {
            if (text.length() > 0) {
                System.out.println("[" + view + "] " + text);
            }
        }

        /** Prints the dialogs and engine calls that are new; always true. */
        private boolean show(GameDevice device) {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest != dialog) {
                dialog = latest;
                System.out.println("[dialog] " + shadowOf(latest).getTitle() + ": " + shadowOf(latest).getMessage());
            }
            List<String> calls = GameDevice.engineCalls();
            for (; engineSeen < calls.size(); engineSeen++) {
                String call = calls.get(engineSeen);
                if (!call.startsWith("tick ") || Integer.parseInt(call.substring(5)) <= 3) {
                    System.out.println("[engine] " + call);
                }
            }
            return true;
        }
    }
}
