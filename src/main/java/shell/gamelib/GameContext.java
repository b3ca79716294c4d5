/*
 * Holds the game shell's process-wide state as static fields, so other classes share it without
 * passing references around. GameManager.onCreate fills in the activity, handler, preferences,
 * storage paths, media flag and screen size. Its lifecycle methods then switch the render and
 * resume flags, and goGameTask moves GAME_STATUS to PLAYING. START, ONGOING and FINISH are the
 * stage codes stored in each GameManager.GameStatus constant. The values last only as long as the
 * process, which GameManager.onDestroy ends.
 */
package shell.gamelib;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import shell.game3d.lib.Game3dVideo;
import shell.support.GameWebView;
import shell.support.UpdateRelatedEnum;
import shell.thirdpart.AdvertisingSdk;
import shell.thirdpart.ThirdPartSdk;

/**
 * 游戏资源信息类
 * 
 */
public class GameContext {

	public static final byte SHARE_TO_WX = 0x01;
	public static final byte SHARE_TO_WXM = 0x02;
	public static final byte SHARE_TO_SINA = 0x03;
	/**
	 * Holds 0 until assigned, and 0 matches none of the three share constants above.
	 */
	public static byte SHARE_TYPE;
	public static int CHANNEL_ID;// 当前渠道号
	public static AdvertisingSdk ASDK;
	public static Game3dVideo VIDEO_VIEW;
	public static SharedPreferences SHELL_SP;// SharedPreferences文件
	public static int DOWNLOAD_MEDIA_TYPE; // 媒体下载指示

	/**
	 * GameManager.onCreate sets this only on a normal launch; an intent brought to front finishes
	 * without touching it.
	 */
	public static Activity CONTEXT;// 当前Context
	public static File FILE_SDCARD_RES;
	/**
	 * When GameManager sets it, the path ends with File.separator, so file names can be appended
	 * directly.
	 */
	public static String PATH_SDCARD_RES = "";// SD卡资源目录
	public static String PATH_SDCARD_RES_TEMP = "";// SD卡临时目录

	public static String PATH_DATA = "";// 内部存储目录
	/**
	 * The constant object is shared, so its stage is whatever was last set on that constant, not a
	 * fresh START.
	 */
	public static GameManager.GameStatus GAME_STATUS = (GameManager.GameStatus.INIT);

	public static final String S_FORCEAPK_NAME = "force.apk";// 强制更新 apk包

	/**
	 * GameStatus.onGoing, isStrat and isFinish compare against these stage codes; each constant
	 * begins at START.
	 */
	public static final int ONGOING = 1;
	public static final int START = 0;
	public static final int FINISH = 2;

	public static final String KEY_SP_MEDIA1_MD5 = "media1Md5";
	public static final String KEY_SP_MEDIA2_MD5 = "media2Md5";
	public static final String KEY_SP_FORCE_MD5 = "forceMd5";
	public static final String KEY_SP_VERSION_NUM = "versionNum";

	public static final String DEVICE_GT_I9100 = "GT-I9100";// 判断GT-I9100这个版本
	public static String CHANNEL_BI_KEY = "";// BI 渠道标识

	public static final String KEY_PARAM_DIALOG_TYPE = "dailogType";// dailogType:指定提示框的状态

	public static final String KEY_PARAM_VIDEO_PATH = "videoPath"; // videoPath:视频地址
	public static final String KEY_PARAM_RECORDING_PATH = "recordingPath"; // recordingPath:录音文件地址
	public static final String KEY_PARAM_DIALOG_UPDATE_SIZE = "updateSize"; // updateSize:更新升级包大小
	public static final String KEY_PARAM_PROGRESS_TIP = "progressTip";// 进度提示
	public static final String KEY_PARAM_UPDATE_TYPE = "updateType";// 升级信息
	public static final String KEY_PARAM_SHOW_VERSION = "showVersion";// 显示的版本号
	public static final String KEY_PARAM_RES_CUR_VERSION = "resCurVersion";// 当前资源版本
	public static final String KEY_PARAM_RES_UP_VERSION = "resUpVersion";// 升级资源版本

	public static final String KEY_CONFIG_MEDIA_NO = "media_no";
	public static String KEY_CONFIG_PUSH_APPID = "push_appId";
	public static String KEY_CONFIG_PUSH_APPKEY = "push_appkey";
	public static int I_PROGRESS_VALUE;
	public static String CHANNEL_SUB = "";// 子渠道号
	public static UpdateRelatedEnum UPDATE_TYPE = UpdateRelatedEnum.UPDATE_NONE;
	public static boolean GUARD_STATUS_ON_RESUME;
	/**
	 * True only when the media_no config text parses to the integer 1.
	 */
	public static boolean MEDIA_NO;
	public static boolean SPEECH_TRANSLATE = true;
	public static String SHARE_TITLE = "";
	public static String SHARE_CONTENT = "";
	public static String shareLink = "";
	public static HashMap<String, String> DEVICE_INFO;

	/**
	 * Kept in landscape: GameManager swaps the pair so WIDTH is never smaller than HEIGHT, e.g. a
	 * 1080x1920 portrait reading becomes 1920x1080.
	 */
	public static int WIDTH;
	public static int HEIGHT;
	public static GameUIHandler HANDLER;

	public static final int SETTING_OPEN_GPS_RESULT_CODE = 0x41;
	public static boolean NEED_SHOW_ANNOUNCEMENT = false;
	public static boolean CAN_INIT_GAME = false;// 可以初始化游戏标识
	/**
	 * The reference is final but the set itself can be changed; nothing in this class fills it.
	 */
	public final static Set<String> SCRIPT_APP_NAMES = new HashSet<String>();// 脚本应用名集合
	public static boolean IS_TAKEPIC = false;
	public static String SCREEN_TYPE = "1";// 屏幕方向类型
	public static GameWebView GAME_WEB_VIEW;
	public static boolean SDK_INIT_FAIL = false;
	public static int BATTERY_LEVEL;// 电池电量
	public static boolean SDK_INIT_SUCCESS;
	/**
	 * Cleared on the calling thread in GameManager.onPause and set again on the GL thread in
	 * onResume.
	 */
	public static boolean CAN_RENDER_FRAME = true;
	public static ThirdPartSdk SDK;// SDK对象
	public static GameWelcomeView WELCOM_AND_LOADING_VIEW;// 等待屏
	public static boolean GAME_LOGIN = false;
	public static boolean USER_LOGIN = false;
	public static String HTTP_REQUEST_URL = "";
}
