package shell.game3d.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 游戏输入框：一个输入框，完成时把文字交给引擎
 */
public class Game3dEditBoxDialog extends Dialog {
	private static Game3dEditBoxDialog sOpenDialog;
	private final EditText mInput;

	public Game3dEditBoxDialog(Activity activity, Game3dHandler.EditBoxMessage message) {
		super(activity);
		setTitle(message.title);
		mInput = new EditText(activity);
		mInput.setSingleLine(true);
		mInput.setText(message.content);
		mInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Game3dHelper.setEditTextDialogResult(mInput.getText().toString());
				closeKeyboardClient();
				return true;
			}
		});
		setContentView(mInput);
	}

	@Override
	public void show() {
		super.show();
		sOpenDialog = this;
		mInput.requestFocus();
	}

	/** 隐藏键盘并关闭打开的输入框 */
	public static void closeKeyboardClient() {
		Game3dEditBoxDialog dialog = sOpenDialog;
		if (dialog == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialog.mInput.getWindowToken(), 0);
		dialog.dismiss();
		sOpenDialog = null;
		Game3dSystemHelp.is_ShowTextFild = false;
	}
}
