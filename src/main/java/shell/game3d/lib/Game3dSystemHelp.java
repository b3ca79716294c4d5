/*
 * Static helpers: one sets is_ShowTextFild and sends an edit-box message to GameManager's handler,
 * Vibrate calls the system vibrator, and GameVibrate vibrates for 500 ms using the game context.
 */
package shell.game3d.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.os.Vibrator;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;

/** 系统级交互初始化 */
public class Game3dSystemHelp {
	public static boolean is_ShowTextFild = false;

	/** 弹出输入框 */
	public static void showMyEditTextDialog() {
		is_ShowTextFild = true;
		Message msg = new Message();
		msg.what = Game3dHandler.HANDLER_SHOW_EDITBOX_DIALOG;
		msg.obj = new Game3dHandler.EditBoxMessage("", "", 6, 1, 0, 0);
		GameManager.mHandler.sendMessage(msg);
	}

	/** 震动方法 */
	public static void Vibrate(final Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/** 游戏震动 */
	public static void GameVibrate() {
		// GameContext.CONTEXT is passed where an Activity is expected.
		Vibrate(GameContext.CONTEXT, 500);
	}
}
