package shell.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import shell.gamelib.GameContext;

/**
 * 游戏内网页：覆盖在游戏之上，显示 GameContext.HTTP_REQUEST_URL
 */
@SuppressLint("SetJavaScriptEnabled")
public class GameWebView extends WebView {
	/** 文件选择请求码，由 MainActivity.onActivityResult 处理 */
	public static final int FILE_CHOOSER_REQUEST = 2;
	public static ValueCallback<Uri> mUploadMessage;
	public static ValueCallback<Uri[]> mFilePathCallback;

	public GameWebView(final Activity activity) {
		super(activity);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				mFilePathCallback = filePathCallback;
				chooseFile(activity);
				return true;
			}

			// Android 4.1 - 4.4
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				chooseFile(activity);
			}
		});
		activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		loadUrl(GameContext.HTTP_REQUEST_URL);
	}

	private static void chooseFile(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
	}

	/** 返回键：先后退网页历史，没有历史时关闭 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				goBack();
			} else {
				close();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void close() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
		destroy();
		GameContext.GAME_WEB_VIEW = null;
	}
}
