/*
 * Static helpers between Android and native game code: init prepares the sound data, and an
 * edit-box result is passed to native code on the GL thread.
 */
package shell.game3d.lib;

import android.app.Activity;
import android.os.Build;

import shell.gamelib.GameManager;
import shell.jni.Java2C;

public class Game3dHelper {
	public static void init(Activity pActivity) {
		Game3dSound.initData();
	}


	public static void setEditTextDialogResult(final String pResult) {
		GameManager.getInstance().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The result is stored before the edit box is hidden, so native code has it when
				// the box closes.
				Java2C.setEditTextResult(pResult);
				Java2C.setEditTextShow(false);
			}
		});
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

}
