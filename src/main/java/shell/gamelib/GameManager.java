/*
 * Drives the game shell through the Android activity lifecycle: the hosting activity forwards
 * onCreate, onPause, onResume, onWindowFocusChanged and onDestroy to the single instance from
 * getInstance. onCreate fills GameContext with paths, preferences, screen size and handlers, and
 * loads the native update library. It then builds a frame that holds the GL game view under a
 * welcome layout that blocks touches. Pause and resume hand GL work to the render thread through
 * runOnGLThread and gate frames with GameContext.CAN_RENDER_FRAME. The static onGoing, isFinish
 * and isStart checks combine GameContext.GAME_STATUS with the stage held in each GameStatus
 * constant.
 */
package shell.gamelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;

import shell.game3d.lib.Game3dGLSurfaceView;
import shell.game3d.lib.Game3dHandler;
import shell.game3d.lib.Game3dHelper;
import shell.jni.Java2C;
import shell.jni.UpdateCodeJava2C;
import shell.jni.UpdateResJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.ResourceUtil;

/**
 * 游戏 生命周期 逻辑管理类
 * 
 * 
 */
public class GameManager {

	private static GameManager INSTANCE = null;
	public static Game3dHandler mHandler;
	public Game3dGLSurfaceView mGLSurfaceView;
	/**
	 * Set true on the first focus gain, so push and speech registration happen once per
	 * GameManager instance.
	 */
	private boolean noInit;
	private RelativeLayout welcomLayout; // 资源解压界面
	/**
	 * The stage is stored in each enum constant and shared by every holder. A changeStage on
	 * PLAYING is seen by every later check of PLAYING. All constants start at GameContext.START.
	 */
	public enum GameStatus {
		INIT(GameContext.START), // 初始化游戏配置信息
		DOWNLOAD_MEDIA(GameContext.START), // 下载游戏媒体
		UPDATE_CODE(GameContext.START), // 更新代码
		UPDATE(GameContext.START), // 更新资源
		PLAYING(GameContext.START); // 正在游戏中

		private int stage;

		GameStatus(int stage) {
			this.stage = stage;
		}

		public void changeStage(int stage) {
			this.stage = stage;
		}

		public boolean onGoing() {
			return stage == GameContext.ONGOING;
		}

		public boolean isStrat() {
			return stage == GameContext.START;
		}

		public boolean isFinish() {
			return stage == GameContext.FINISH;
		}

	}
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static GameManager getInstance() {
		if (null == INSTANCE) {
			INSTANCE = new GameManager();
		}
		return INSTANCE;
	}

	/**
	 * 初始化游戏外壳：资源文本、路径、更新模块与游戏视图
	 */
	public void onCreate(Activity activity) {
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = activity.getIntent();
		int flags = intent.getFlags();
		// An intent brought to front finishes this instance and skips all setup. No second game
		// view or native update module is created, and GameContext keeps the running activity.
		if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			activity.finish();
		} else {
			GameContext.CONTEXT = activity;
			// 设置资源文本
			AppUtil.loadTextByAssets(activity);
			DialogTipsManager.getInstance().initDialog();
			// 注册资源引用
			registerGameContext(activity);
			// The CodeUpdate native library is loaded before the first UpdateCodeJava2C call,
			// which comes on the next line.
			System.loadLibrary("CodeUpdate");
			UpdateCodeJava2C.initHttpJava2C(activity.getAssets());
			// init statics data
			Game3dHelper.init(activity);
			mHandler = new Game3dHandler(activity);

			// 创建游戏视图
			onCreateGameView(activity);
			// WELCOM_AND_LOADING_VIEW is not assigned anywhere in this class, so it must already
			// be set by the time onCreate reaches this step.
			GameContext.WELCOM_AND_LOADING_VIEW.normalCopy();
		}
	}
	private void initPush(Activity activity) {
	}

	private void onCreateGameView(Activity activity) {
		ViewGroup mContent = getRootView(activity);
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		FrameLayout framelayout = new FrameLayout(activity);
		framelayout.setLayoutParams(framelayout_params);
		mGLSurfaceView = new Game3dGLSurfaceView(activity);
		// The GL view is added first and the welcome layout last, so the welcome layout draws on
		// top of the game.
		framelayout.addView(mGLSurfaceView);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Passing mContent with attachToRoot false only supplies layout params; the layout is
		// attached to the frame further down.
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(activity, "shell_2d"), mContent,
				false);

		welcomLayout = (RelativeLayout) view;
		// 拦截触摸事件，不传给下层的游戏视图
		welcomLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the game view underneath receives none
				// while the welcome layout is shown.
				return true;
			}
		});
		framelayout.addView(welcomLayout);
		activity.setContentView(framelayout);
	}

	public void removeWelcomLayout() {
		// 移除欢迎页面
		ViewGroup mContent = (ViewGroup) welcomLayout.getParent();
		mContent.removeView(welcomLayout);
		welcomLayout = null;
	}

	public ViewGroup getRootView(Activity activity) {
		// Returns the parent of the android.R.id.content frame, one level above the activity's
		// content area.
		return (ViewGroup) activity.findViewById(android.R.id.content)
				.getParent();
	}

	private void registerGameContext(Activity context) {
		GameContext.HANDLER = new GameUIHandler();
		GameContext.SHELL_SP = context.getSharedPreferences("shell_sp",
				Context.MODE_PRIVATE);
		String mediaNo = "";
		try {
			String sdPath = AppUtil.getSDCardPath(context);
			GameContext.PATH_SDCARD_RES = sdPath + File.separator;//game资源放置的路径
			GameContext.PATH_SDCARD_RES_TEMP = Environment
					.getExternalStorageDirectory().toString()
					+ "/"
					+ AppUtil.getPackageName(context) + ".temp/";//临时存放解压游戏资源的路径
		} catch (Exception ex) {
			// On failure the dialog is shown and the method returns early. PATH_DATA,
			// FILE_SDCARD_RES, MEDIA_NO and the screen size stay unset while onCreate carries on.
			DialogTipsManager.getInstance().show(
					DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR,
					DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR
							.getMessage());
			return;
		}
		GameContext.PATH_DATA = context.getFilesDir().getPath();// 内部存储目录
		GameContext.FILE_SDCARD_RES = new File(GameContext.PATH_SDCARD_RES);
		mediaNo = AppUtil.getTextString(GameContext.KEY_CONFIG_MEDIA_NO);
		// Integer.valueOf throws NumberFormatException when the media_no text is not a number, and
		// the exception propagates out of onCreate.
		GameContext.MEDIA_NO = Integer.valueOf(mediaNo) == 1;
		setWidthAndHeight(context);
	}

	private void setWidthAndHeight(Activity context) {
		WindowManager wm = context.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics reports the size available to the app, which can exclude the system bars.
		display.getMetrics(dm);
		GameContext.WIDTH = dm.widthPixels;
		GameContext.HEIGHT = dm.heightPixels;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 取包含虚拟按键的真实宽高
			try {
				Point pt = new Point();
				// getRealSize is called by reflection; if that fails, the getMetrics values from
				// above are kept.
				Display.class.getMethod("getRealSize", Point.class)
						.invoke(display, pt);
				GameContext.WIDTH = pt.x;
				GameContext.HEIGHT = pt.y;
			} catch (Exception e) {
			}
		}
		if (GameContext.WIDTH < GameContext.HEIGHT) {// 强制为横向模式
			// Swaps the two values with XOR and no temporary: with 1080x1920, WIDTH becomes
			// 1080^1920, HEIGHT becomes that ^1920 = 1080, then WIDTH becomes that ^1080 = 1920.
			GameContext.WIDTH = GameContext.WIDTH ^ GameContext.HEIGHT;// 交换高低值
			GameContext.HEIGHT = GameContext.WIDTH ^ GameContext.HEIGHT;
			GameContext.WIDTH = GameContext.WIDTH ^ GameContext.HEIGHT;
		}
	}

	public void runOnGLThread(Runnable r) {
		// Queued runnables run later on the GL render thread, and the calling thread does not wait
		// for them.
		mGLSurfaceView.queueEvent(r);
	}

	public void onStart(Context context) {

	}

	public void onPause(Context activity) {
		// StopMovie is queued to the GL thread, while removeMedia runs at once on the calling
		// thread, so the media view can be removed before the native stop runs.
		if (GameContext.VIDEO_VIEW != null) {
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					Java2C.StopMovie();
				}
			});
			GameContext.VIDEO_VIEW.removeMedia();
		}
		if (GameContext.ASDK != null)
			GameContext.ASDK.onPause();
		if (onGoing(GameStatus.PLAYING)) {
			// Frames are blocked on the calling thread straight away, before the queued
			// handleOnPause runs.
			GameContext.CAN_RENDER_FRAME = false;
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					mGLSurfaceView.handleOnPause();
				}
			});
		}
	}

	public void onResume(Context context) {
		if (GameContext.ASDK != null)
			GameContext.ASDK.onResume();

		if (onGoing(GameStatus.PLAYING)) {
			// When checkScript reports true, only the dialog is shown, and rendering stays paused
			// because CAN_RENDER_FRAME is not set back.
			if (AppUtil.checkScript(GameContext.CONTEXT)) {
				DialogTipsManager.getInstance().show(
						DialogTipsManager.DialogEnum.ROBOT_SCRIPT_ERROR,
						DialogTipsManager.DialogEnum.ROBOT_SCRIPT_ERROR
								.getMessage());
			} else {
				GameContext.GUARD_STATUS_ON_RESUME = true;
				runOnGLThread(new Runnable() {

					@Override
					public void run() {
						// The flag is set on the GL thread just before the render request, so the
						// first frame after resume sees it.
						GameContext.CAN_RENDER_FRAME = true;
						mGLSurfaceView.requestRender();
						mGLSurfaceView.handleOnResume();
					}
				});
			}
		}
	}

	public void onRestart(Context activity) {

	}

	public void onStop(Context activity) {

	}

	public void onDestroy(Context activity) {
		// Kills the whole process, so every GameContext static and the GameManager instance start
		// fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onKeyDown(int keyCode, KeyEvent event) {

	}

	@SuppressLint("NewApi")
	public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// 沉浸式全屏
				int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				mGLSurfaceView.setSystemUiVisibility(option);
			}
			if (!noInit) {
				initPush(activity);
				GameSpeechManager.getInstance().register(activity);
				noInit = true;
			}
		}

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}

	public static boolean onGoing(GameStatus status) {
		// True only when GAME_STATUS is this exact constant and its stage matches; e.g. with
		// GAME_STATUS at UPDATE, onGoing(PLAYING) is false whatever stage PLAYING holds.
		if (GameContext.GAME_STATUS.equals(status)) {
			return GameContext.GAME_STATUS.onGoing();
		}
		return false;
	}

	public static boolean isFinish(GameStatus status) {
		if (GameContext.GAME_STATUS.equals(status)) {
			return GameContext.GAME_STATUS.isFinish();
		}
		return false;
	}

	public static boolean isStart(GameStatus status) {
		if (GameContext.GAME_STATUS.equals(status)) {
			return GameContext.GAME_STATUS.isStrat();
		}
		return false;
	}

	public void checkAnnouncement() { // 需要时显示更新公告
		if (GameContext.NEED_SHOW_ANNOUNCEMENT) {
			Java2C.setNewVersion(true);
		}
	}

	public Runnable goGameTask = new Runnable() {

		@Override
		public void run() {
			// Only the status constant changes here. PLAYING keeps its stored stage, START unless
			// changeStage was called, so onGoing(PLAYING) stays false until its stage becomes
			// ONGOING.
			GameContext.GAME_STATUS = GameStatus.PLAYING;
			GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_INITGAME,
					GameContext.KEY_PARAM_PROGRESS_TIP,
					AppUtil.getTextString("progress_engine_init"));// 引擎初始化
			UpdateResJava2C.getAnnouncementMsgFunction(2);// 进入游戏
			// Set last, after the status, the progress text and the native announcement call.
			GameContext.CAN_INIT_GAME = true;
		}
	};
}
