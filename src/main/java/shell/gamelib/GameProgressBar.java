/*
 * Shows update and loading progress with the bar itself and four labels: the current resource
 * version, the upgrade version, a tip and a progress line. initText looks the labels up by
 * resource name in GameContext.CONTEXT. It must therefore run after that activity's layout
 * contains them, and before any text setter or setAllVisibility, since the label fields stay null
 * until then.
 */
package shell.gamelib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import shell.support.ResourceUtil;

/**
 * 进度条类
 * 
 * 
 */
public class GameProgressBar extends ProgressBar {
	private TextView resCurVersion;// 当前资源版本
	private TextView resUpVersion;// 升级资源版本
	private TextView tipText;// 提示文字
	private TextView progressText;// 进度提示文字
	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 初始化文本标签
	 */
	public void initText() {
		// If a name is absent from the current layout, findViewById returns null and the matching
		// setter fails later.
		resCurVersion = GameContext.CONTEXT
				.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "reCursVer"));
		resUpVersion = GameContext.CONTEXT
				.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "resUpVer"));
		tipText = GameContext.CONTEXT
				.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "tipText"));
		progressText = GameContext.CONTEXT
				.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressText"));
	}

	/**
	 * 设置界面元素可见性
	 */
	public void setAllVisibility(int v) {
		// The two version labels are left out and keep their own visibility.
		setVisibility(v);
		tipText.setVisibility(v);
		progressText.setVisibility(v);
	}

	public TextView getProgressTextView() {
		return progressText;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setTextProgressTip(String str) {
		progressText.setText(str);
	}

	public void setTextResUpVersion(String str) {
		resUpVersion.setText(str);
	}

	public void setTextResCurVersion(String str) {
		resCurVersion.setText(str);
	}

	public void setTextTip(String str) {
		tipText.setText(str);
	}

}
