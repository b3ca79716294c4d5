package launcher;

import android.os.Environment;
import android.os.Looper;

import com.lanrivex.anhhungxadieu.MainActivity;
import com.tortatix.show.sdk.server.ShowServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import shell.game3d.lib.Game3dMusic;
import shell.game3d.lib.Game3dRenderer;
import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.gamelib.GameSpeechManager;
import shell.gamelib.GameWelcomeView;
import shell.jni.C2Java;
import shell.thirdpart.LiveShow173;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part of a run under Robolectric: free storage, the update server and live-show
 * server settings, the main looper with its clock, and the GL frames that a GLSurfaceView gets
 * from the display (Robolectric gives it no EGL surface).
 */
public final class GameDevice {
    private static ShowServer showServer;
    /** The device's external storage state and free blocks (4 KB) for the next launch. */
    public static String storageState = Environment.MEDIA_MOUNTED;
    public static int freeBlocks = 1000000;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private Game3dRenderer renderer;

    private GameDevice(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** The live-show stand-in server of this run, with two rooms (one without a stream yet). */
    public static synchronized ShowServer showServer() throws IOException {
        if (showServer == null) {
            showServer = new ShowServer();
            showServer.addRoom("101", "Music room", "Lan", "uuid-101");
            showServer.addRoom("102", "Dance room", "Mai", null);
            showServer.addRoleArtist("9001", "101");
            System.setProperty("liveshow.server", showServer.address());
        }
        return showServer;
    }

    /** A new update server folder holding these versions. */
    public static File updateServer(String base, String res, String code) throws IOException {
        File dir = Files.createTempDirectory("update-server").toFile();
        write(new File(dir, "resVersion.xml"), "<resVersion base=\"" + base + "\" res=\"" + res + "\"/>");
        write(new File(dir, "codeVersion.xml"), "<codeVersion code=\"" + code + "\"/>");
        return dir;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** Clears what a previous start in this process left in the shell's statics. */
    private static void reset() {
        ReflectionHelpers.setStaticField(GameManager.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(GameSpeechManager.class, "INSTANCE", null);
        for (GameManager.GameStatus status : GameManager.GameStatus.values()) {
            status.changeStage(GameContext.START);
        }
        GameContext.GAME_STATUS = GameManager.GameStatus.INIT;
        GameContext.CAN_INIT_GAME = false;
        GameContext.CAN_RENDER_FRAME = true;
        GameContext.NEED_SHOW_ANNOUNCEMENT = false;
        GameContext.VIDEO_VIEW = null;
        GameContext.GAME_WEB_VIEW = null;
        GameContext.SCRIPT_APP_NAMES.clear();
        GameContext.SDK_INIT_FAIL = false;
        GameWelcomeView.NEED_COPY_RES = false;
        C2Java.lockThread = false;
        C2Java.sendUrlRunnable = null;
        C2Java.MEDIA_START_TIME = 0;
        LiveShow173.ON_PLAYING = false;
        Game3dMusic.initData();
    }

    /** Launches MainActivity as Android would, against the given update server folder. */
    public static GameDevice launch(File updateServer) throws IOException {
        reset();
        showServer();
        if (updateServer == null) {
            System.clearProperty("update.server");
        } else {
            System.setProperty("update.server", updateServer.getAbsolutePath());
        }
        ShadowEnvironment.setExternalStorageState(storageState);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, freeBlocks, freeBlocks);
        storageState = Environment.MEDIA_MOUNTED;
        freeBlocks = 1000000;
        GameDevice device = new GameDevice(Robolectric.buildActivity(MainActivity.class).setup());
        device.controller.windowFocusChanged(true);
        device.renderer = ReflectionHelpers.getField(GameManager.getInstance().mGLSurfaceView, "mRenderer");
        device.onGl(() -> {
            device.renderer.onSurfaceCreated(null, null);
            device.renderer.onSurfaceChanged(null, GameContext.WIDTH, GameContext.HEIGHT);
        });
        return device;
    }

    /** Runs a task on the game view's GL thread and waits for it. */
    public void onGl(Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        GameManager.getInstance().mGLSurfaceView.queueEvent(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (its clock advanced 50 ms a step) and, while the game asks for frames,
     * one GL frame a step, until done answers true; false after maxMs of real time.
     */
    public boolean runUntil(BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (GameContext.CAN_RENDER_FRAME) {
                onGl(() -> renderer.onDrawFrame(null));
            }
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** The game runs: PLAYING ongoing and the welcome layout removed. */
    public static boolean playing() {
        return GameManager.onGoing(GameManager.GameStatus.PLAYING) && GameContext.WELCOM_AND_LOADING_VIEW == null;
    }

    /** Every call that the engine stand-in has reported, in order. */
    public static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs until the engine stand-in reports a call starting with this text. */
    public boolean engineGets(String call, long maxMs) {
        return runUntil(() -> engineCalls().stream().anyMatch(c -> c.startsWith(call)), maxMs);
    }
}
