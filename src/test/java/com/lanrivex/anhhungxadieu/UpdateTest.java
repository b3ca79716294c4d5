/*
 * Drives the shell's update flow end to end: each test builds an update-server folder with three
 * version strings and optional extra files, launches the game through GameDevice, answers the
 * shell's dialogs through Ui, and checks files in the game folder, values saved in SHELL_SP and
 * the engine calls that GameDevice records. The tests share static state in GameContext and
 * GameDevice. errorDialogs runs its cases in order, and each later case launches with the settings
 * the earlier ones changed. The network is restored after its case, while free blocks, storage
 * state and SDK_INT are set without being reset here.
 */
package com.lanrivex.anhhungxadieu;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import launcher.GameDevice;
import shell.gamelib.GameContext;
import shell.support.AppUtil;
import shell.support.DialogTipsManager.DialogEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Reads the whole file as UTF-8, so it can be compared with the text that GameDevice.write put
     * on the server.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Returns false if the game is not playing within 20000, so a dialog that blocks the start
     * makes the asserting test fail.
     */
    private static boolean running(GameDevice device) {
        return device.runUntil(GameDevice::playing, 20000);
    }

    @Test
    public void resourceUpdateAsksWithTheSizeThenUpdatesAndAnnounces() throws Exception {
        // The second version, 1.0.2, is above the installed 1.0.0, and the test later finds it
        // saved as res="1.0.2". The file under res/ is expected at script/new.lua inside the game
        // folder.
        File server = GameDevice.updateServer("1.0.0", "1.0.2", "1.0.0");
        GameDevice.write(new File(server, "res/script/new.lua"), "print('new')");
        GameDevice device = GameDevice.launch(server);
        // Both watchers must be attached before the dialog is answered, because texts() records
        // only changes made after it is called.
        List<String> current = Ui.texts(device.activity, "reCursVer");
        List<String> next = Ui.texts(device.activity, "resUpVer");
        AlertDialog dialog = Ui.answer(device, DialogEnum.UPDATE, Ui.OK);
        // The size is formatted to two decimals in MB: the single 12-byte file gives 12 / 1048576
        // ≈ 0.00001, shown as "0.00MB".
        assertEquals(String.format(DialogEnum.UPDATE.getMessage(), "0.00MB"), Ui.message(dialog));
        assertTrue(running(device));
        assertEquals("print('new')", read(new File(GameContext.PATH_SDCARD_RES, "script/new.lua")));
        assertTrue(read(new File(GameContext.PATH_SDCARD_RES, "resVersion.xml")).contains("res=\"1.0.2\""));
        assertTrue(device.engineGets("setNewVersion true", 5000));
        // The first text that each label receives must be its label string, a space and "1.0".
        assertEquals(AppUtil.getTextString("progress_res_cur_version") + " 1.0", current.get(0));
        assertEquals(AppUtil.getTextString("progress_res_up_version") + " 1.0", next.get(0));
    }

    @Test
    public void crossVersionUpdateCopiesTheAssetsAgainFirst() throws Exception {
        // The first version, 1.1.0, differs from the installed 1.0.0. A file under cross/ is
        // expected at the root of the game folder, and resVersion.xml must then hold base="1.1.0".
        File server = GameDevice.updateServer("1.1.0", "1.1.0", "1.0.0");
        GameDevice.write(new File(server, "cross/base.txt"), "base 1.1");
        GameDevice device = GameDevice.launch(server);
        // The stray file is written only once the dialog shows, so it is in place before the
        // update starts. Its absence at 216, with lord.project present again, shows that the
        // folder was rebuilt from the assets before the update.
        device.runUntil(() -> Ui.showing(DialogEnum.UPDATE), 20000);
        File stray = new File(GameContext.PATH_SDCARD_RES, "stray.txt");
        GameDevice.write(stray, "left over");
        Ui.answer(device, DialogEnum.UPDATE, Ui.OK);
        assertTrue(running(device));
        assertFalse(stray.exists());
        assertTrue(new File(GameContext.PATH_SDCARD_RES, "lord.project").exists());
        assertEquals("base 1.1", read(new File(GameContext.PATH_SDCARD_RES, "base.txt")));
        assertTrue(read(new File(GameContext.PATH_SDCARD_RES, "resVersion.xml")).contains("base=\"1.1.0\""));
    }

    @Test
    public void packageUpdateDownloadsInstallsAndChecksTheSavedMd5() throws Exception {
        // All three versions match, so the forced-update dialog at 227 follows from force.apk
        // being on the server.
        File server = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0");
        GameDevice.write(new File(server, "force.apk"), "apk v2");
        GameDevice first = GameDevice.launch(server);
        // The dialog's message must have its %s placeholder filled in.
        assertFalse(Ui.message(Ui.answer(first, DialogEnum.UPDATE_FORCE, Ui.OK)).contains("%s"));
        File apk = new File(GameContext.PATH_SDCARD_RES, "force.apk");
        // The download finishes asynchronously, so the test polls install() until an install
        // intent is queued. That intent must point at the apk in the game folder.
        assertTrue(first.runUntil(() -> install(first) != null, 20000));
        assertEquals(Uri.fromFile(apk), install(first).getData());
        // Empties the queue of started activities that install() peeks at, so the later waits
        // cannot be met by this launch's intent.
        shadowOf(first.activity).clearNextStartedActivities();

        // A ready force.apk with the saved md5 installs at once.
        GameDevice again = GameDevice.launch(server);
        // With force.apk already downloaded and its md5 saved, the install starts again without a
        // dialog being answered.
        assertTrue(again.runUntil(() -> install(again) != null, 20000));

        // One whose md5 differs is deleted and asked for again.
        GameDevice.write(apk, "broken");
        // The overwritten apk no longer matches the saved md5, so the forced-update dialog is
        // shown again, and after Cancel the file must be gone.
        GameDevice device = GameDevice.launch(server);
        Ui.answer(device, DialogEnum.UPDATE_FORCE, Ui.CANCEL);
        assertFalse(apk.exists());
    }

    /**
     * Peeks rather than takes, so repeated polls and the check at 230 see the same intent. Intents
     * of any other type count as none.
     */
    private static Intent install(GameDevice device) {
        Intent intent = shadowOf(device.activity).peekNextStartedActivity();
        return intent != null && "application/vnd.android.package-archive".equals(intent.getType()) ? intent : null;
    }

    @Test
    public void smallPackageDownloadsMediaAndSoundInItsThreeCases() throws Exception {
        File server = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0");
        GameDevice.write(new File(server, "media1.pak"), "media one");
        GameDevice.write(new File(server, "media2.pak"), "media two");
        GameDevice.write(new File(server, "Sound/bgm.mp3"), "sound");
        // Full download: media packs to the temp folder, sound to the game folder.
        GameDevice device = GameDevice.launch(server);
        // Set again after each launch in this test, before the game is waited for.
        GameContext.MEDIA_NO = true;
        List<String> tips = Ui.texts(device.activity, "tipText");
        File sound = new File(GameContext.PATH_SDCARD_RES, "Sound/bgm.mp3");
        assertTrue(running(device));
        assertTrue(new File(GameContext.PATH_SDCARD_RES_TEMP, "media2.pak").exists());
        assertTrue(sound.exists());
        // The saved md5 is 32 characters long, the length of a 128-bit digest written as hex.
        assertEquals(32, GameContext.SHELL_SP.getString("media1Md5", "").length());
        // In the first case the engine log records UpdateCode.validationMedia returning 1.
        assertTrue(GameDevice.engineCalls().contains("UpdateCode.validationMedia -> 1"));
        assertTrue(tips.contains(AppUtil.getTextString("progress_download_media")));

        // Packs complete in the temp folder: sound again, packs copied to the game folder.
        device = GameDevice.launch(server);
        GameContext.MEDIA_NO = true;
        assertTrue(running(device));
        assertEquals("media one", read(new File(GameContext.PATH_SDCARD_RES, "media1.pak")));

        // Packs in place but no sound: only the sound.
        AppUtil.delete(sound.getParentFile());
        device = GameDevice.launch(server);
        GameContext.MEDIA_NO = true;
        assertTrue(running(device));
        assertTrue(sound.exists());
        assertTrue(GameDevice.engineCalls().contains("UpdateCode.checkPakBag -> 0"));
    }

    @Test
    public void errorDialogs() throws Exception {
        // No network.
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored at 292; otherwise the later cases would launch with no
        // network.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        GameDevice device = GameDevice.launch(GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0"));
        Ui.answer(device, DialogEnum.NOT_IN_NETWORK, Ui.OK);
        // Answering OK on the no-network dialog finishes the activity.
        assertTrue(device.activity.isFinishing());
        shadowOf(cm).setActiveNetworkInfo(network);

        // No update server: the check fails.
        device = GameDevice.launch(null);
        Ui.answer(device, DialogEnum.UPDATE_FAILD, Ui.OK);

        // A version file missing: download failed, continue checks again.
        File server = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0");
        File code = new File(server, "codeVersion.xml");
        // Hiding codeVersion.xml makes the download fail. It is put back before OK is pressed, so
        // the repeated check succeeds and the game runs.
        code.renameTo(new File(server, "code.bak"));
        device = GameDevice.launch(server);
        device.runUntil(() -> Ui.showing(DialogEnum.UPDATE_CONTINUE_CHECK), 20000);
        new File(server, "code.bak").renameTo(code);
        Ui.answer(device, DialogEnum.UPDATE_CONTINUE_CHECK, Ui.OK);
        assertTrue(running(device));

        // Not enough free space for the first copy.
        GameDevice.freeBlocks = 1000;
        device = launchFresh();
        Ui.answer(device, DialogEnum.NOT_ENOUGH_FREE, Ui.OK);

        // External storage not mounted.
        GameDevice.storageState = Environment.MEDIA_UNMOUNTED;
        device = GameDevice.launch(server);
        // Asserted without waiting: the dialog must already be showing when launch returns.
        assertTrue(Ui.showing(DialogEnum.EXTERNAL_STORAGE_ERROR));

        // The first copy fails (the game folder is a file): storage error, no version saved.
        Ui.latest().dismiss();
        File folder = new File(GameContext.PATH_SDCARD_RES);
        AppUtil.delete(folder);
        // A plain file where the game folder should be makes the first copy fail. versionNum then
        // stays 0, the value launchFresh cleared, and the file is removed afterwards.
        GameDevice.write(folder, "not a folder");
        device = launchFresh();
        Ui.answer(device, DialogEnum.EXTERNAL_STORAGE_ERROR, Ui.OK);
        assertEquals(0, GameContext.SHELL_SP.getInt("versionNum", 0));
        folder.delete();

        // Android version below minSdkVersion: cancel goes on with the game.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
        device = GameDevice.launch(server);
        Ui.answer(device, DialogEnum.ANDROID_SDK_LOW, Ui.CANCEL);
        assertTrue(running(device));
    }

    /**
     * Clearing SHELL_SP removes versionNum, so the launch acts as a fresh install and needs the
     * first copy again.
     */
    private static GameDevice launchFresh() throws Exception {
        GameContext.SHELL_SP.edit().clear().commit();
        return GameDevice.launch(GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0"));
    }
}
