/*
 * Drives a full code update on a simulated device, with a fake update server offering a newer code
 * version whose pack holds the engine library built into target/native. A first launch against a
 * half-length copy of that pack must end in the update-failed dialog. A second launch against the
 * intact pack must reach play, load the library from the data path and go on to the resource
 * version check. It must also record the new code version and leave no libLordGame.code file
 * behind.
 */
package com.lanrivex.anhhungxadieu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import launcher.GameDevice;
import shell.gamelib.GameContext;
import shell.support.DialogTipsManager.DialogEnum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** In a process of its own (surefire forks one per class): it loads a second engine library. */
@RunWith(RobolectricTestRunner.class)
public class CodeUpdateTest {
    @Test
    public void codeUpdateLoadsTheNewLibraryThenChecksResources() throws Exception {
        // Both servers share the first two versions and offer 1.0.1 as the third, which is the
        // value later found in codeVersion.xml.
        File server = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.1");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(server, "code.zip")));
        zip.putNextEntry(new ZipEntry("libInterfaceJava2C.so"));
        zip.write(Files.readAllBytes(new File("target/native/libInterfaceJava2C.so").toPath()));
        zip.close();

        // A damaged code pack: the update failed dialog, not a screen that waits forever.
        File damaged = GameDevice.updateServer("1.0.0", "1.0.0", "1.0.1");
        byte[] pack = Files.readAllBytes(new File(server, "code.zip").toPath());
        // Keeping half the bytes, e.g. 2000 of 4000, drops the end of the zip where its central
        // directory lives, so the pack cannot be opened.
        Files.write(new File(damaged, "code.zip").toPath(), Arrays.copyOf(pack, pack.length / 2));
        GameDevice device = GameDevice.launch(damaged);
        // The update prompt is accepted first, then the failure dialog raised by the broken pack.
        Ui.answer(device, DialogEnum.UPDATE, Ui.OK);
        Ui.answer(device, DialogEnum.UPDATE_FAILD, Ui.OK);

        device = GameDevice.launch(server);
        Ui.answer(device, DialogEnum.UPDATE, Ui.OK);
        // Waits up to 20000 for the game to reach play; the library load and the later steps are
        // checked only after that.
        assertTrue(device.runUntil(GameDevice::playing, 20000));
        assertTrue(GameDevice.engineCalls().contains("library loaded " + GameContext.PATH_DATA + "/libInterfaceJava2C.so"));
        assertTrue(GameDevice.engineCalls().stream().anyMatch(c -> c.startsWith("UpdateRes.checkVersion")));
        assertTrue(new String(Files.readAllBytes(new File(GameContext.PATH_SDCARD_RES, "codeVersion.xml").toPath()), "UTF-8").contains("1.0.1"));
        // No libLordGame.code file may be left in the resource folder after the update.
        assertFalse(new File(GameContext.PATH_SDCARD_RES, "libLordGame.code").exists());
    }

}
