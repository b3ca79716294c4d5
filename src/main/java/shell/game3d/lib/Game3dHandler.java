package shell.game3d.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 主线程消息：1 显示输入框
 */
public class Game3dHandler extends Handler {
	public static final int HANDLER_SHOW_EDITBOX_DIALOG = 1;
	private final Activity mActivity;

	public Game3dHandler(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == HANDLER_SHOW_EDITBOX_DIALOG) {
			new Game3dEditBoxDialog(mActivity, (EditBoxMessage) msg.obj).show();
		}
	}

	public static class EditBoxMessage {
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;

		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType,
				int maxLength) {
			this.title = title;
			this.content = content;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
}
