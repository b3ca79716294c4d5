/*
 * Exercises the engine-facing services of C2Java and the 3D audio and rendering helpers on a
 * Robolectric device. Each test calls a C2Java entry the way the engine would. It then checks
 * either Android state through Robolectric shadows or the log of calls the shell made back into
 * the engine, read through GameDevice.engineCalls. Static GameContext fields such as VIDEO_VIEW,
 * GAME_WEB_VIEW and CAN_RENDER_FRAME carry state from one step to the next, so the order of calls
 * inside a test matters. All tests but the last start from a playing game.
 */
package com.lanrivex.anhhungxadieu;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import launcher.GameDevice;
import shell.game3d.lib.Game3dMusic;
import shell.game3d.lib.Game3dRenderer;
import shell.game3d.lib.Game3dSound;
import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.C2Java;
import shell.support.DialogTipsManager.DialogEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    /**
     * Counts log entries that equal call exactly; prefix matches are not counted, and each
     * repeated call adds one.
     */
    private static long count(String call) {
        return GameDevice.engineCalls().stream().filter(call::equals).count();
    }

    @Test
    public void input() throws Exception {
        GameDevice device = Ui.play();
        View view = GameManager.getInstance().mGLSurfaceView;
        // Coordinates reach the engine cut to integers with pointer 0: 10.7,20.2 arrives as
        // touchBegin 0 10 20, and 30.9,40 as touchMove 0 30 40.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10.7f, 20.2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30.9f, 40f, 0));
        // A cancel is reported as a touch end at its own point, 31,41.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 31f, 41f, 0));
        // engineGets waits up to the given time for that exact call; the two earlier calls were
        // logged before it, so they are only looked up.
        assertTrue(device.engineGets("touchEnd 0 31 41", 5000));
        assertTrue(GameDevice.engineCalls().containsAll(java.util.Arrays.asList("touchBegin 0 10 20", "touchMove 0 30 40")));

        C2Java.showMyEditTextDialog();
        // Idles the main looper so that whatever the call posted there runs before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog box = ShadowDialog.getLatestDialog();
        // The text field is a private field of the dialog, reached by reflection.
        EditText input = ReflectionHelpers.getField(box, "mInput");
        input.setText("hello");
        // Done on the keyboard sends the text with setEditTextResult, turns the engine's edit
        // state off and dismisses the box.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(device.engineGets("setEditTextShow false", 5000));
        assertTrue(GameDevice.engineCalls().contains("setEditTextResult hello"));
        assertFalse(box.isShowing());

        C2Java.showMyEditTextDialog();
        shadowOf(Looper.getMainLooper()).idle();
        box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        // closeKeyboard also dismisses an open box, once the looper has run its post.
        C2Java.closeKeyboard();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(box.isShowing());
    }

    @Test
    public void screen() throws Exception {
        GameDevice device = Ui.play();
        C2Java.screenShotAndShare();
        // The saved image is expected under screenshot/Image_ in the game folder, with 2 as the
        // first argument of the engine call.
        String link = "setScreenShotLink 2 " + GameContext.PATH_SDCARD_RES + "screenshot/Image_";
        assertTrue(device.engineGets(link, 10000));
        String saved = GameDevice.engineCalls().stream().filter(c -> c.startsWith(link)).findFirst().get();
        // The file path is cut from the logged call, and the file must hold some bytes.
        assertTrue(new File(saved.substring("setScreenShotLink 2 ".length())).length() > 0);

        C2Java.limitframe(20, 0.6f);
        // A cap of 20 frames per second gives an interval of 1,000,000,000 / 20 = 50,000,000, and
        // the second argument is kept as the brightness.
        assertEquals(50000000L, Game3dRenderer.sAnimationInterval);
        assertEquals(0.6f, C2Java.Getbright(), 0.001f);
        // Switches the cap to 30 with the same brightness before the video steps.
        C2Java.limitframe(30, 0.6f);

        // Every clip now reports a duration of 4000 ms, which the end-of-clip step and
        // getSoundDuration rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        C2Java.PlayMovie("open.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(GameContext.VIDEO_VIEW.getParent());
        // The surface callback is invoked by hand so that playback in the attached view begins.
        GameContext.VIDEO_VIEW.surfaceCreated(GameContext.VIDEO_VIEW.getHolder());
        C2Java.PlayMovie("open.mp4");
        // A second PlayMovie while the view is up gives exactly one StopMovie call to the engine.
        assertEquals(1, count("StopMovie"));
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0);
        GameContext.VIDEO_VIEW.onTouchEvent(tap);
        assertNotNull("no quit before three seconds", GameContext.VIDEO_VIEW);
        // After 3100 ms a tap removes the view and clears VIDEO_VIEW, and the engine then gets a
        // second StopMovie.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        GameContext.VIDEO_VIEW.onTouchEvent(tap);
        assertNull(GameContext.VIDEO_VIEW);
        assertTrue(device.runUntil(() -> count("StopMovie") == 2, 5000));

        // Resets the static start time before the third clip, which is left to run to its end.
        C2Java.MEDIA_START_TIME = 0;
        C2Java.PlayMovie("open.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        GameContext.VIDEO_VIEW.surfaceCreated(GameContext.VIDEO_VIEW.getHolder());
        // Idling for 4100 ms passes the 4000 ms duration, so completion removes the view and sends
        // the third StopMovie.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull("removed at the end of the clip", GameContext.VIDEO_VIEW);
        assertTrue(device.runUntil(() -> count("StopMovie") == 3, 5000));
    }

    @Test
    public void sound() throws Exception {
        Ui.play();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Players refuse calls in the wrong state, as a device's do.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // A copy in the game folder lets the music be found without an asset.
        GameDevice.write(new File(GameContext.PATH_SDCARD_RES, "Sound/bgm.mp3"), "music");
        assertNull("neither copy nor asset", Game3dMusic.createMediaplayer("Sound/none.mp3"));
        Game3dMusic.preloadBackgroundMusic("Sound/bgm.mp3");
        Game3dMusic.playBackgroundMusic("Sound/bgm.mp3", true);
        assertTrue(Game3dMusic.isBackgroundMusicPlaying());
        Game3dMusic.pauseBackgroundMusic();
        assertFalse(Game3dMusic.isBackgroundMusicPlaying());
        Game3dMusic.resumeBackgroundMusic();
        assertTrue(Game3dMusic.isBackgroundMusicPlaying());
        // Volumes above 1 are clamped, so 1.4 reads back as 1.
        Game3dMusic.setBackgroundVolume(1.4f);
        assertEquals(1f, Game3dMusic.getBackgroundVolume(), 0f);
        Game3dMusic.stopBackgroundMusic();
        assertFalse(Game3dMusic.isBackgroundMusicPlaying());
        // Rewind after a stop starts the music playing again.
        Game3dMusic.rewindBackgroundMusic();
        assertTrue(Game3dMusic.isBackgroundMusicPlaying());
        // The duration comes from the media info set above, which is 4000 for every clip.
        assertEquals(4000f, C2Java.getSoundDuration("Sound/sdcg.mp4"), 0f);

        // The game folder's copy is loaded in place of the asset; it plays once loaded.
        File hit = new File(GameContext.PATH_SDCARD_RES, "Sound/sdcg.mp4");
        GameDevice.write(hit, "effect");
        Game3dSound.playEffect("Sound/sdcg.mp4", false);
        // Nothing plays until the pool reports that path as loaded; the load notice then triggers
        // the play.
        assertFalse(shadowOf(Game3dSound.mSoundPool).wasPathPlayed(hit.getAbsolutePath()));
        shadowOf(Game3dSound.mSoundPool).notifyPathLoaded(hit.getAbsolutePath(), true);
        assertTrue(shadowOf(Game3dSound.mSoundPool).wasPathPlayed(hit.getAbsolutePath()));
        // A negative volume is clamped, so -1 reads back as 0.
        Game3dSound.setEffectsVolume(-1f);
        assertEquals(0f, Game3dSound.getEffectsVolume(), 0f);
        Game3dSound.unloadEffect("Sound/sdcg.mp4");
        // Unloading a path that was never loaded is tolerated, and the map of loaded ids ends
        // empty.
        Game3dSound.unloadEffect("Sound/never.mp3");
        assertTrue(Game3dSound.mPathSoundIDMap.isEmpty());
        // end puts the effects volume back to 1.
        Game3dSound.end();
        assertEquals(1f, Game3dSound.getEffectsVolume(), 0f);
    }

    @Test
    public void device() throws Exception {
        GameDevice device = Ui.play();
        Activity activity = device.activity;
        C2Java.gameVibration();
        shadowOf(Looper.getMainLooper()).idle();
        // The vibration runs on the main looper and asks for 500 ms.
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A battery broadcast with level 42 is read back as the level the engine sees.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, C2Java.getBatteryLevel());

        C2Java.copyToPasteBoard("invite code");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the primary clip.
        assertEquals("invite code", clip.getPrimaryClip().getItemAt(0).getText().toString());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // An active Wi-Fi network is reported as 1, mobile data as 2 and no active network as 0.
        assertEquals(1, C2Java.getConnectedState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, C2Java.getConnectedState());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, C2Java.getConnectedState());

        File zip = new File(GameContext.PATH_SDCARD_RES, "pack.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("ui/a.txt"));
        out.write("a".getBytes());
        out.close();
        // Extracting pack.zip recreates ui/a.txt under the unpacked folder, and copyFile then
        // duplicates it; both return true on success.
        assertTrue(C2Java.unZipFolder(zip.getPath(), GameContext.PATH_SDCARD_RES + "unpacked"));
        assertTrue(C2Java.copyFile(GameContext.PATH_SDCARD_RES + "unpacked/ui/a.txt", GameContext.PATH_SDCARD_RES + "b.txt"));
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "b.txt").exists());
        // A missing archive makes unZipFolder return false.
        assertFalse(C2Java.unZipFolder(GameContext.PATH_SDCARD_RES + "missing.zip", GameContext.PATH_SDCARD_RES));

        C2Java.setMedia1PakMD5("m1");
        C2Java.setMedia2PakMD5("m2");
        // Both MD5 values are stored in the shell preferences, each under its own key.
        assertEquals("m1", GameContext.SHELL_SP.getString(GameContext.KEY_SP_MEDIA1_MD5, ""));
        assertEquals("m2", GameContext.SHELL_SP.getString(GameContext.KEY_SP_MEDIA2_MD5, ""));

        GameContext.GUARD_STATUS_ON_RESUME = true;
        // With GUARD_STATUS_ON_RESUME set, the tick count reads back as 1000.
        assertEquals(1000, C2Java.getCPUTickCount());
    }

    @Test
    public void web() throws Exception {
        GameDevice device = Ui.play();
        // Mode 1 opens the address in the in-game web view.
        C2Java.goToUrl("http://example.test/event", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://example.test/event", shadowOf(GameContext.GAME_WEB_VIEW).getLastLoadedUrl());
        // The chooser result is written into the activity title so the test can see which Uri
        // array arrived.
        ValueCallback<Uri[]> chosen = uris -> device.activity.setTitle(uris == null ? "none" : uris[0].toString());
        shadowOf(GameContext.GAME_WEB_VIEW).getWebChromeClient().onShowFileChooser(GameContext.GAME_WEB_VIEW, chosen, null);
        // The file chooser starts an activity for result; answering it with OK and a data Uri
        // passes that Uri to the callback.
        Intent chooser = shadowOf(device.activity).getNextStartedActivityForResult().intent;
        shadowOf(device.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        assertEquals("file:///sdcard/a.png", device.activity.getTitle());
        shadowOf(GameContext.GAME_WEB_VIEW).getWebChromeClient().onShowFileChooser(GameContext.GAME_WEB_VIEW, chosen, null);
        // A cancelled result passes null, which shows as none.
        shadowOf(device.activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("none", device.activity.getTitle());

        // The focused web view gets the key (Robolectric has no web engine to route it).
        GameContext.GAME_WEB_VIEW.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A back key on the web view closes it and clears GAME_WEB_VIEW.
        assertNull(GameContext.GAME_WEB_VIEW);

        C2Java.goToUrl("http://example.test/shop", 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Mode 2 instead starts an outside activity with the address as its data and finishes the
        // game activity.
        assertEquals(Uri.parse("http://example.test/shop"), shadowOf(device.activity).getNextStartedActivity().getData());
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void downloadsAndServerData() throws Exception {
        // All three versions match, so the later checks see no forced update.
        File server = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0");
        GameDevice.write(new File(server, "announcement.txt"), "Maintenance at noon");
        GameDevice.write(new File(server, "serverList.xml"), "<servers/>");
        GameDevice.write(new File(server, "roleInfo.xml"), "<roles/>");
        GameDevice.write(new File(server, "msg1.json"), "{\"n\":1}");
        GameDevice.write(new File(server, "msg2.json"), "{\"n\":2}");
        // The device is pointed at this server, which serves the list, role and message files
        // written above.
        GameDevice device = Ui.play(server);

        C2Java.DownLoadHeroInfo();
        C2Java.DownLoadSeverList();
        // Both downloads run in the background, so their completion flags are polled.
        assertTrue(device.runUntil(() -> C2Java.IsDownLoadHeroInfoComplete() && C2Java.IsDownLoadSeverListComplete(), 5000));
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "roleInfo.xml").exists());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "serverList.xml").exists());

        C2Java.PthreadDownMessage("msg1.json");
        C2Java.PthreadDownMessage("msg2.json");
        // After two back-to-back requests, only the first message reaches the engine and just one
        // JCPthreadDownMessage call is logged.
        assertTrue(device.engineGets("SendEventFireLuaEx {\"n\":1}", 5000));
        assertEquals(1, GameDevice.engineCalls().stream().filter(c -> c.startsWith("JCPthreadDownMessage")).count());
        C2Java.PthreadDownMessage("msg2.json");
        // Asking for msg2 again then delivers its body.
        assertTrue(device.engineGets("SendEventFireLuaEx {\"n\":2}", 5000));

        assertEquals("Maintenance at noon", C2Java.getAnnouncementContent());
        assertFalse(C2Java.GetIsForceUpdate());
        // With equal versions the comparison gives 0.
        assertEquals(0, C2Java.selectServerCompareVersion());
        new File(GameContext.PATH_SDCARD_RES, "serverList.xml").delete();
        // getServerXml fetches the list again when the local copy is gone.
        C2Java.getServerXml();
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "serverList.xml").exists());
    }

    @Test
    public void lifecycleAndBack() throws Exception {
        GameDevice device = Ui.play();
        device.controller.pause();
        // Pausing stops frame rendering at once and tells the engine onGamePause; resume reverses
        // both.
        assertFalse(GameContext.CAN_RENDER_FRAME);
        assertTrue(device.engineGets("onGamePause", 5000));
        device.controller.resume();
        assertTrue(device.engineGets("onGameResume", 5000));
        assertTrue(GameContext.CAN_RENDER_FRAME);

        // A relaunch brought to front is finished at once; the running game keeps its activity.
        ActivityController<MainActivity> front = Robolectric.buildActivity(MainActivity.class,
                new Intent(device.activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).create();
        assertTrue(front.get().isFinishing());
        front.destroy();
        assertSame(device.activity, GameContext.CONTEXT);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        device.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // While the game is playing, back goes to the engine as keycodeBack.
        assertTrue(device.engineGets("keycodeBack", 5000));

        PackageInfo cheat = new PackageInfo();
        cheat.packageName = "com.cheat.clicker";
        // An installed package named in the list given to setPluginAppName raises
        // ROBOT_SCRIPT_ERROR and stops rendering.
        shadowOf(device.activity.getPackageManager()).installPackage(cheat);
        C2Java.setPluginAppName("[\"com.cheat.clicker\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Ui.showing(DialogEnum.ROBOT_SCRIPT_ERROR));
        assertFalse(GameContext.CAN_RENDER_FRAME);
        Ui.latest().dismiss();
        // After being dismissed, the dialog is shown again on the next resume.
        device.controller.pause().resume();
        assertTrue(Ui.showing(DialogEnum.ROBOT_SCRIPT_ERROR));

        C2Java.systemKeycodeBace();
        // The engine's back request shows EXIT_GAME, and OK finishes the activity.
        Ui.answer(device, DialogEnum.EXIT_GAME, Ui.OK);
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void backBeforeTheGameAsksToExit() throws Exception {
        GameDevice device = GameDevice.launch(GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0"));
        // Launched without Ui.play, back shows EXIT_GAME itself; cancel keeps the activity, while
        // exitGame finishes it.
        device.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Ui.showing(DialogEnum.EXIT_GAME));
        Ui.answer(device, DialogEnum.EXIT_GAME, Ui.CANCEL);
        assertFalse(device.activity.isFinishing());
        C2Java.exitGame();
        assertTrue(device.activity.isFinishing());
    }
}
