/*
 * Static bridge methods that native code calls into Java, each either returning a value read from
 * shared static state in GameContext, AppUtil and related classes, or handing the work off to
 * another place. Work that touches the UI or the platform SDK is wrapped in a Runnable and posted
 * to GameContext.HANDLER, or sent through its sendMsg as a message code, so it runs on that
 * handler's thread and not the caller's. Downloads run on new threads or on the handler and report
 * back through completion flags that native code polls with the matching Is...Complete or
 * GetBackResultSuf getters. Login, pay, share and user-info calls all forward to GameContext.SDK
 * with GameContext.CONTEXT as the context.
 */
package shell.jni;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import shell.game3d.lib.Game3dEditBoxDialog;
import shell.game3d.lib.Game3dMusic;
import shell.game3d.lib.Game3dRenderer;
import shell.game3d.lib.Game3dSystemHelp;
import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.gamelib.GameUIHandler;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.LiveShow173;

/**
 * C++ 调用java 函数
 */
public class C2Java {

    /**手机输入框控制*/
	public static void showMyEditTextDialog() {
		Game3dSystemHelp.showMyEditTextDialog();
	}
	
	/**解压文件夹*/
	public static boolean unZipFolder(String zipFileString, String outPathString) {
		try {
			// Any exception thrown while unzipping is caught and reported as false, so the native
			// caller sees only success or failure.
			return AppUtil.unZipFolder(zipFileString, outPathString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**拷贝文件到指定路径*/
	public static boolean copyFile(String resPath, String targetPath) {
		return AppUtil.copyFile(resPath, targetPath);
	}

	/**保存MD5值*/
	public static void setMedia1PakMD5(String pak1md5) {
		// commit writes synchronously before it returns; its boolean result is dropped, so the
		// caller is not told if the write fails.
		GameContext.SHELL_SP.edit().putString("media1Md5", pak1md5).commit();
	}

	/**保存MD5值*/
	public static void setMedia2PakMD5(String pak2md5) {
		GameContext.SHELL_SP.edit().putString("media2Md5", pak2md5).commit();
	}

	/**打印值*/
	public static void lordLog(String log) {
		Log.e("yttl", log);
	}

	/**关闭软键盘*/
	public static void closeKeyboard() {
		// Posting lets the keyboard close on the handler's thread, whatever thread the native
		// caller is on.
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				Game3dEditBoxDialog.closeKeyboardClient();
			}
		});
	}

	/**获取电池电量*/
	public static int getBatteryLevel() {
		// Returns the last level cached in GameContext rather than asking the battery now.
		return GameContext.BATTERY_LEVEL;
	}

	/**震动（放到主线程里面执行）*/
	public static void gameVibration() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The vibrator lookup and the 500 ms vibration both happen inside the posted
				// Runnable, so this call returns at once.
				Vibrator vibrator = (Vibrator) GameContext.CONTEXT
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			}
		});
	}

	/**获取音频时长*/
	public static float getSoundDuration(String strPath) {
		return Game3dMusic.GetSoundDuration(strPath);
	}

	/** 开始录音 */
	public static void startRecording() {
		// Recording start, stop, playback and stop-playback are only message codes here;
		// GameUIHandler does the work, and playRecording passes the file path under the
		// "recordingPath" key.
		GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_RECORD_START);
	}

	/** 结束录音 */
	public static void stopRecording() {
		GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_RECORD_STOP);
	}

	/** 播放录音 */
	public static void playRecording(String path) {
		GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAY_RECORD, "recordingPath", path);
	}

	/** 设置录音ID */
	public static void setRecordID(String id) {
		
	}

	/** 停止音效*/
	public static void StopSound() {
		GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAYRECORD_STOP);
	}
	
	/**跳转网页*/
	public static void goToUrl(final String url, final int type) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// The url is stored in the shared field first because both branches read it from
				// there: type 1 opens the in-game web view, and any other type opens it through an
				// ACTION_VIEW intent and then finishes the activity.
				GameContext.HTTP_REQUEST_URL = url;
				switch (type) {
				case 1:
					AppUtil.openGameWebView();
					break;
				default:
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(GameContext.HTTP_REQUEST_URL);
					intent.setData(content_url);
                	GameContext.CONTEXT.startActivity(intent);
                	GameContext.CONTEXT.finish();
					
					break;
				}
			}
		});
	}

	/** 帧限制 */
	public static void limitframe(int fpsNumber, float brightness) {
		// The interval is one second in renderer units divided by the frame rate, so 30 gives
		// NANOSECONDSPERSECOND / 30; an fps of 0 makes the double infinite, which the long cast
		// turns into Long.MAX_VALUE.
		Game3dRenderer.sAnimationInterval = (long) (1.0 / fpsNumber * Game3dRenderer.NANOSECONDSPERSECOND);
		AppUtil.setBrightness(GameContext.CONTEXT, brightness);
	}

	/** 获取亮度 */
	public static float Getbright() {
		return AppUtil.getBrightness(GameContext.CONTEXT);
	}

	/** 获取帧间隔 */
	public static int getCPUTickCount() {
		// The cast to int truncates the renderer's INTERVAL.
		int interval = (int) Game3dRenderer.INTERVAL;
		// While GUARD_STATUS_ON_RESUME is set, the reported interval is forced to INTERVAL_MAX,
		// whatever the renderer measured.
		if (GameContext.GUARD_STATUS_ON_RESUME) {
			interval = (int) Game3dRenderer.INTERVAL_MAX;
		}
		return interval;
	}

	/** 从服务器下载xml  */
	public static void getServerXml() {
		// Both server-version calls only delegate to UpdateResJava2C and return its result
		// unchanged.
		UpdateResJava2C.getServerXml();
	}

	/** 比较版本号  */
	public static int selectServerCompareVersion() {
		return UpdateResJava2C.selectServerCompareVersion();
	}

	/** 退出游戏  */
	public static void exitGame() {
		GameContext.CONTEXT.finish();
	}

	/** 网络状态  */
	public static int getConnectedState() {
		// Maps the active network to 0 when there is none or it is not connected, 1 for Wi-Fi, and
		// 2 for every other connected type, not only mobile.
		ConnectivityManager cm = (ConnectivityManager) GameContext.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		int NETSTATE_CONNECT_UNAWAILABLE = 0; // 网络不可用
		int NETSTATE_CONNECT_WIFI = 1; // 网络正常连接上wifi
		int NETSTATE_CONNECT_MOBILE = 2; // 网络正常连接上移动网络
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return NETSTATE_CONNECT_WIFI;
			} else {
				return NETSTATE_CONNECT_MOBILE;
			}
		}
		return NETSTATE_CONNECT_UNAWAILABLE;
	}

	/**登录*/
	public static void popupLogin(final int type) {
		// The failure flag is checked first, so a failed SDK init shows the dialog without the
		// success flag being read; if init has neither failed nor succeeded, only a short toast is
		// shown.
		if(GameContext.SDK_INIT_FAIL) {
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG,"dailogType",DialogTipsManager.DialogEnum.SDK_INIT_FAIL);
			return;
		}
		
		if (!GameContext.SDK_INIT_SUCCESS) {
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(
							GameContext.CONTEXT,
							AppUtil.getTextString("toast_sdkinit_fial"),
							Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// Login runs 1000 ms later on the handler thread, with the same type the native side
		// passed.
		GameContext.HANDLER.postDelayed(new Runnable() {
			public void run() {
				GameContext.SDK.login(GameContext.CONTEXT,type);
			}
		}, 1000);
	}

	/**返回登录界面*/
	public static void backToLogin() {
		// Logout is delayed 500 ms and run on the handler thread; the call itself returns right
		// away.
		GameContext.HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.logout(GameContext.CONTEXT);
			}
		}, 500);
	}

	/**是否正确的登录*/
	public static boolean IsLoginSuccess() {
		// These four methods only read or write the USER_LOGIN and GAME_LOGIN flags in
		// GameContext; nothing else is updated when they change.
		return GameContext.USER_LOGIN;
	}
	
	/**是否正确的弹登录*/
	public static boolean IsUsePopUpLogin() {
		return GameContext.GAME_LOGIN;
	}

	/**设置登录成功*/
	public static void SetLoginSuccess(boolean is) {
		GameContext.USER_LOGIN = is;
	}

	/**设置弹登录状态*/
	public static void SetUsePopUpLogin(boolean is) {
		GameContext.GAME_LOGIN = is;
	}
	
	/**支付*/
	public static void gamePay(final String produceId,
			final String produceName, final int money, final String roleId,
			final int serverId) {
		// Payment parameters are captured as finals and passed unchanged to the SDK on the handler
		// thread.
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.pay(GameContext.CONTEXT, produceId, produceName, money,
						roleId, serverId);
			}
		});
	}

	/**公告*/
	public static String getAnnouncementContent() {
		return UpdateResJava2C.getAnnouncementContent();
	}

	/**是否是小包*/
	public static boolean getIsSmall() {
		return GameContext.MEDIA_NO;
	}

	/** 下载英雄信息 */
	public static void DownLoadHeroInfo() {
		// The flag is false from this call until the blocking native call returns, so
		// IsDownLoadHeroInfoComplete can be polled from another thread right away.
		AppUtil.heroInfoFinish = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				Java2C.GetRoleMsg();
				AppUtil.heroInfoFinish = true;
			}
		}).start();

	}

	/** 下载列表 */
	public static void DownLoadSeverList() {
		// Same pattern as DownLoadHeroInfo: the flag is cleared before the thread starts and set
		// only after the blocking server-list fetch returns.
		AppUtil.serverListFinish = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				UpdateResJava2C.GetServerXml(2);
				AppUtil.serverListFinish = true;
			}
		}).start();
	}

	/**是否下载英雄信息完成*/
	public static boolean IsDownLoadHeroInfoComplete() {
		return AppUtil.heroInfoFinish;
	}

	/** 是否下载列表完成*/
	public static boolean IsDownLoadSeverListComplete() {
		return AppUtil.serverListFinish;
	}

	/**动画开始时间*/
	public static long MEDIA_START_TIME = 0;
	
	/**播放影片*/
	public static void PlayMovie(String path) {
		long now = System.currentTimeMillis();
		// Calls at least 2000 ms apart start a video and move the timestamp; e.g. with the last
		// start at 10000, a call at 11500 is rejected and native StopMovie runs instead, while one
		// at 12000 plays.
		if(now - MEDIA_START_TIME >= 2*1000) {
			MEDIA_START_TIME = now;
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_PLAYVIDEO,"videoPath",path);
		} else {
			Java2C.StopMovie();
		}
	}

	/**是否强制更新*/
	public static boolean GetIsForceUpdate() {
		return UpdateResJava2C.GetIsForceUpdate();
	}

	/**拷贝到剪贴板里面去*/
	public static void copyToPasteBoard(final String content) {
		GameContext.HANDLER.post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				ClipboardManager manager = (ClipboardManager) GameContext.CONTEXT.getSystemService(Context.CLIPBOARD_SERVICE);
				manager.setPrimaryClip(ClipData.newPlainText("game", content));
			}
		});
	}

	/**提交用户信息*/
	public static void submitUserInfo(final int type, final String roleId,
			final String roleName, final String serverId, final String serverName,
			final int roleLevel, final int vipLevel, final String unionName,
			final String balance) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.submitUserInfo(GameContext.CONTEXT, type, roleId, roleName, serverId,
						serverName, roleLevel, vipLevel, unionName, balance);
			}
		});
	}

	/**下载信息*/
	public static boolean lockThread = false;
	public static Runnable sendUrlRunnable;
	public static void PthreadDownMessage(final String url) {
		// lockThread is set only here, after the post, so while it is true every later call is
		// dropped, whatever its url.
		if (!lockThread) {
			// The runnable is built for each accepted call, so it downloads that call's url.
			sendUrlRunnable = new Runnable() {
					public void run() {
						Java2C.JCPthreadDownMessage(url);
					    // Once the native download returns, the success flag is set on the GL
					    // thread, where native code can read it through GetBackResultSuf.
					    GameManager.getInstance().runOnGLThread(new Runnable(){
							@Override
							public void run() {
								SetBackResultSuf(true);
							}
					    });
					}
				};
			GameContext.HANDLER.post(sendUrlRunnable);
			lockThread = true;
		}
	}

	/**返回结果*/
	public static String m_BackResult;
	/**
	 * m_BackResult holds a string set by SetBackResult and read back unchanged by GetBackResult;
	 * nothing in this class clears it.
	 */
	public static void SetBackResult(String m_Result) {
		m_BackResult = m_Result;
	}

	/**获取返回结果*/
	public static String GetBackResult() {
		return m_BackResult;
	}

	/**
	 * Only the download Runnable above and SetBackResultSuf write this flag.
	 */
	public static boolean m_BackResultSuf;
	public static boolean GetBackResultSuf() {
		return m_BackResultSuf;
	}

	public static void SetBackResultSuf(boolean suf) {
		m_BackResultSuf = suf;
	}

	//---------------------------------- 173秀场 ---------------------------------
	/**
	 * 173秀场
	 */
	public static void requestBeautifulGirlsRoom(final String humanName,
			final String humanId) {
		// Each live-show call maps to one LiveShow173.Behavior and passes its strings through as
		// extra arguments.
		LiveShow173.execute(LiveShow173.Behavior.GET_ROOM_LIST, humanName, humanId);
	}

	public static void startBeautifulGirls(final String humanName,
			final String humanId, final String roomId) {
		LiveShow173.execute(LiveShow173.Behavior.DO_START, humanName, humanId, roomId);
	}

	public static void stopBeautifulGirls() {
		// ON_PLAYING is cleared before the stop request is executed.
		LiveShow173.ON_PLAYING = false;
		LiveShow173.execute(LiveShow173.Behavior.DO_STOP);
	}
	
	public static void sendBeautifulGirlsMsg(final String msg) {
		LiveShow173.execute(LiveShow173.Behavior.SEND_MSG, msg);
	}
	
	public static void sendBeautifulGirlsGift(final String playerName, final String giftName,
			final int giftCount, final String qudao, final String serverName, final String leaveMsg,
			final String giftId) {
		// giftCount is turned into a decimal string so that all the arguments are strings.
		LiveShow173.execute(LiveShow173.Behavior.SEND_GIFT, playerName, giftName, giftCount + "", qudao, serverName, leaveMsg, giftId);
	}

	public static void ShowKF(int x,int y ,String roleName){
    
	}
	//-------------------------------------END---------------------------------
   
	/**屏幕截图*/
	public static void screenShotFun() {
		// The two screenshot methods differ only in SCREEN_TYPE, "1" or "2"; each also raises
		// IS_TAKEPIC and does no capture itself.
		GameContext.SCREEN_TYPE="1";
		GameContext.IS_TAKEPIC=true;
	}
	
	/**屏幕截图分享*/
	public static void screenShotAndShare() {
		GameContext.SCREEN_TYPE = "2";
		GameContext.IS_TAKEPIC = true;
	}

	/**分享到微信*/
	public static void setWeiXinShareFun(final String title,final String content,final String icon,final String link,final int type) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// type is narrowed to a byte, so values above 127 wrap; e.g. 200 becomes -56.
				GameContext.SDK.ShareImage(GameContext.CONTEXT,title,content,icon,(byte)type);
			}
		});
	}
	
	public static void fbShareLink(final String link,final String name,final String caption,final String description,final String pic) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.SDK.fbShareLink(GameContext.CONTEXT,link,name,caption,description,pic);
			}
		});
	}
	
	 /** weibo 分享图片*/
	public static void setWeiBoShareFun(final String title,final String content,final String icon,final String link) {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Weibo uses the same ShareImage call with share type SHARE_TO_SINA.
				GameContext.SDK.ShareImage(GameContext.CONTEXT,title,content,icon,GameContext.SHARE_TO_SINA);
			}
		});
	}
	
	public static void setLaoHuShareFun(String logoTxt,String shareTxt,String imgUrl,String linkUrl){
		
	}
	
	//分析事件
	public static void laoHuaAnalysisEvent(final String eventKey){
		GameContext.HANDLER.post(new Runnable() {
			
			@Override
			public void run() {
				// Analytics events go to GameContext.ASDK, not GameContext.SDK.
				GameContext.ASDK.event(GameContext.CONTEXT, eventKey);
			}
		});
	}
	
	//渠道内特殊功能
	public static void specialFunctionForChannel(final String channelKey,final int functionId,final String jsonParams){
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Parameters pass through as an unparsed JSON string, and this SDK call takes no
				// context.
				GameContext.SDK.specialFunctionForChannel(channelKey, functionId, jsonParams);
			}
		});
	}
    
	public static void setPluginAppName(String appNames){
		try {
			// Each string in the JSON array is appended to SCRIPT_APP_NAMES; if parsing fails
			// partway, names added before the failure stay, and the check below is posted in every
			// case.
			JSONArray appName = new JSONArray(appNames);
			for(int i = 0, size = appName.length(); i < size; i++) {
				GameContext.SCRIPT_APP_NAMES.add(appName.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// When the check reports true, the robot-script error dialog is shown and the game
				// manager is paused.
				if(AppUtil.checkScript(GameContext.CONTEXT)){
					DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.ROBOT_SCRIPT_ERROR, DialogTipsManager.DialogEnum.ROBOT_SCRIPT_ERROR.getMessage());
					GameManager.getInstance().onPause(GameContext.CONTEXT);
				}
			}
		});
	}
	
	/**返回键处理*/
	public static void systemKeycodeBace() {
		GameContext.HANDLER.post(
                new Runnable() {
                	@Override
                    public void run() {
                		// The back key does not exit directly; it shows the exit-game dialog on
                		// the handler thread.
                		DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
                    }
                });
	}
}
