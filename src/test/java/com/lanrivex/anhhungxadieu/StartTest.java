/*
 * Launches the game as a fresh install against an update server that offers no newer version, then
 * checks the whole first start: the logo shows, the bundled resources land in the game folder, the
 * app's version code is saved, the engine is started with the game folder, project file and screen
 * size, and login is flagged.
 */
package com.lanrivex.anhhungxadieu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import launcher.GameDevice;
import shell.gamelib.GameContext;
import shell.support.AppUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallCopiesResourcesAndEntersTheGame() throws Exception {
        GameDevice device = GameDevice.launch(GameDevice.updateServer("1.0.0", "1.0.0", "1.0.0"));
        assertNotNull("logo shown", GameContext.WELCOM_AND_LOADING_VIEW.getDrawable());

        // Waits, with a limit of 30000, until the game is playing and the recorded engine calls
        // also include "tick 2", so the checks below run only after the engine has been called
        // past its start.
        assertTrue(device.runUntil(() -> GameDevice.playing() && GameDevice.engineCalls().contains("tick 2"), 30000));
        for (String file : new String[] {"resVersion.xml", "codeVersion.xml", "lord.project"}) {
            assertTrue(file, new File(GameContext.PATH_SDCARD_RES, file).isFile());
        }
        // The saved versionNum must equal the app's version code; the default 0 makes a missing
        // key fail.
        assertEquals(AppUtil.getVersionCode(device.activity), GameContext.SHELL_SP.getInt("versionNum", 0));
        // The recorded call carries its result after " -> ", so " -> true" checks both the
        // arguments and that initGame returned true.
        assertTrue(GameDevice.engineCalls().contains("initGame " + GameContext.PATH_SDCARD_RES + " "
                + GameContext.PATH_SDCARD_RES + "lord.project " + GameContext.WIDTH + "x" + GameContext.HEIGHT + " -> true"));
        assertTrue(GameContext.GAME_LOGIN);
    }
}
