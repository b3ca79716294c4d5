/*
 * Moves work onto the thread whose looper runs this handler. sendMsg packs a message code and
 * key/value arguments into a Param, and handleMessage unpacks them to show dialogs, drive speech
 * recording and playback, start one video, or launch worker threads for the first-run asset copy,
 * media download and update flow. Those workers never touch views directly; they post back through
 * GameContext.HANDLER with progress tips, dialogs or the game-start task. They share state only
 * through static GameContext fields such as UPDATE_TYPE, GAME_STATUS, DOWNLOAD_MEDIA_TYPE and the
 * storage paths. A successful code update re-checks the version and sends MSG_KEY_UPDATE again, so
 * gameUpdate repeats until the check returns UPDATE_NONE.
 */
package shell.gamelib;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import shell.game3d.lib.Game3dVideo;
import shell.jni.UpdateCodeJava2C;
import shell.jni.UpdateResJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.Param;
import shell.support.UpdateRelatedEnum;

// 主线程 UI 消息处理
public class GameUIHandler extends Handler {

	// dailog
	public static final int MSG_KEY_DAILOG = 1;
	// copy
	public static final int MSG_KEY_COPY = 2;
	// update
	public static final int MSG_KEY_UPDATE = 3;
	// play record
	public static final int MSG_KEY_PLAY_RECORD = 4;
	// record start
	public static final int MSG_KEY_RECORD_START = 5;
	// record stop
	public static final int MSG_KEY_RECORD_STOP = 6;
	// push down load media
	public static final int MSG_KEY_DOWNLOAD_MEDIA = 7;
	// stop record play
	public static final int MSG_KEY_PLAYRECORD_STOP = 8;
	//播放视频
	public static final int MSG_KEY_PLAYVIDEO = 9;
	
	@Override
	public void handleMessage(Message msg) {
		// Casting a null obj succeeds, so the cases that never read param (copy, update, record
		// start and stop, playback stop) still work without one; messages from sendMsg always
		// carry a Param.
		Param param = (Param) msg.obj;
		switch (msg.what) {
		// 显示 dailog
		case MSG_KEY_DAILOG:
			DialogTipsManager.DialogEnum dialogEnum = (DialogTipsManager.DialogEnum) param.get("dailogType");
			CharSequence message = dialogEnum.getMessage();
			// Only the UPDATE dialog's text is used as a format template, and the updateSize
			// argument fills its placeholder.
			if (dialogEnum.equals(DialogTipsManager.DialogEnum.UPDATE)) {
				message = String.format(dialogEnum.getMessage(), param.getString("updateSize"));
			}
			DialogTipsManager.getInstance().show(dialogEnum, message);
			break;
		case MSG_KEY_COPY:
			// 第一次安装游戏copy资源
			gameCopy();
			break;
		// The stage is set to ONGOING before gameUpdate starts its worker thread, so the status
		// already reads ONGOING while the update runs.
		case MSG_KEY_UPDATE:
			//  开始游戏 是更新过程
			GameContext.GAME_STATUS.changeStage(GameContext.ONGOING);
			// 游戏更新
			gameUpdate();
			break;
		case MSG_KEY_PLAY_RECORD:
			String downloadPath = param.getString("recordingPath");
			GameSpeechManager.getInstance().playRecording(downloadPath);
			break;

		case MSG_KEY_PLAYRECORD_STOP:
			GameSpeechManager.getInstance().StopPlayRecordSound();
			break;
			
		case MSG_KEY_RECORD_START:
			GameSpeechManager.getInstance().startRecording();
			break;
		case MSG_KEY_RECORD_STOP:
			GameSpeechManager.getInstance().stopRecording();
			break;
		case MSG_KEY_DOWNLOAD_MEDIA:
			// 开始媒体包下载
			GameContext.GAME_STATUS.changeStage(GameContext.ONGOING);
			int type = param.getInt("type");
			downloadMedia(type);
			break;
		case MSG_KEY_PLAYVIDEO:
			// While VIDEO_VIEW is non-null, further play requests are dropped, so only one
			// Game3dVideo exists at a time.
			if (GameContext.VIDEO_VIEW == null) {
				String	filename = (String) param.get("videoPath");
				GameContext.VIDEO_VIEW = new Game3dVideo(GameContext.CONTEXT, filename);
				GameContext.VIDEO_VIEW.playMedia();
			}
			break;	
		default:
			break;
		}

	}

	/**
	 * Callers pass alternating keys and values, e.g. sendMsg(MSG_KEY_DAILOG, "dailogType", X) is
	 * read back in handleMessage by param.get("dailogType").
	 */
	public void sendMsg(int what, Object... params) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = new Param(params);
		sendMessage(msg);
	}

	/**
	 * The copy runs off the handler thread; commit() writes synchronously there, and the version
	 * code is stored only after every asset was copied.
	 */
	private void gameCopy() {
		Thread jt = new Thread(new Runnable() {
			@Override
			public void run() {
				// A failed copy saves no version, so the next start copies again.
				if (!firstCopy()) {
					// Posted through the handler because this runs on the worker thread, not the
					// thread that owns the dialogs.
					GameContext.HANDLER.sendMsg(MSG_KEY_DAILOG, "dailogType", DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR);
					return;
				}
				GameContext.SHELL_SP.edit().putInt("versionNum", AppUtil.getVersionCode(GameContext.CONTEXT)).commit();
				GameWelcomeView.NEED_COPY_RES = false;
			}
		});
		jt.start();
	}

	/**
	 * Walks the copy_res asset folder two levels deep: a name containing a dot is copied as a file
	 * into PATH_SDCARD_RES, any other name is created as a folder and each of its entries is
	 * copied as a file. Any IOException stops the walk and returns false.
	 */
	private boolean firstCopy() {
		try {
			String assetsResource = AppUtil.getTextString("copy_res");
			String[] files = GameContext.CONTEXT.getResources().getAssets().list(assetsResource);
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];
				if (fileName.contains(".")) {
					AppUtil.copyAssets(GameContext.CONTEXT, assetsResource, GameContext.PATH_SDCARD_RES, fileName);
				} else {
					String assetsSub = assetsResource + File.separator + fileName;
					// Joined without a separator, so this relies on PATH_SDCARD_RES ending in one.
					String outSub = GameContext.PATH_SDCARD_RES  + fileName;
					File outFile = new File(outSub);
					outFile.mkdirs();
					String[] files1 = GameContext.CONTEXT.getResources().getAssets().list(assetsSub);
					for (int j = 0; j < files1.length; j++) {
						String fileName1 = files1[j];
						AppUtil.copyAssets(GameContext.CONTEXT, assetsSub, outSub, fileName1);
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Same two-level walk as firstCopy, but it skips codeVersion.xml and only prints an
	 * IOException, so the update that calls it carries on either way.
	 */
	private void updateCopy() {
		try {
			String assetsResource = AppUtil.getTextString("copy_res");
			String[] files = GameContext.CONTEXT.getResources().getAssets().list(assetsResource);
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i];
				if (!"codeVersion.xml".equals(fileName)) {
					if (fileName.contains(".")) {
						AppUtil.copyAssets(GameContext.CONTEXT, assetsResource, GameContext.PATH_SDCARD_RES, fileName);
					} else {
						String assetsSub = assetsResource + File.separator + fileName;
						// A separator is added here; if PATH_SDCARD_RES already ends in one, File
						// still resolves the doubled separator to the same folder.
						String outSub = GameContext.PATH_SDCARD_RES + File.separator + fileName;
						File outFile = new File(outSub);
						outFile.mkdirs();
						String[] files1 = GameContext.CONTEXT.getResources().getAssets().list(assetsSub);
						for (int j = 0; j < files1.length; j++) {
							String fileName1 = files1[j];
							AppUtil.copyAssets(GameContext.CONTEXT, assetsSub, outSub, fileName1);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * type 0 downloads the media paks into the temp folder and then sound, type 1 downloads sound
	 * and then copies the paks from temp into the resource folder, and type 2 downloads only
	 * sound. Any other type does nothing here, but every path still ends in continueCheckUpdate.
	 */
	private void downloadMedia(int type) {
		Thread jt = new Thread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case 0:
					// 提示下载媒体包
					notifyProgress(GameWelcomeView.PROGRESS_DOWNLOAD_MEDIA, "progress_download_media", false);
					// 参数 1 下载 媒体包1  2 下载媒体包2 3下载 媒体包1 和2
					switch (GameContext.DOWNLOAD_MEDIA_TYPE) {
					case 1:
						UpdateCodeJava2C.downLoadMedia1Pak(2, GameContext.PATH_SDCARD_RES_TEMP);
						break;
					case 2:
						UpdateCodeJava2C.downLoadMedia2Pak(2, GameContext.PATH_SDCARD_RES_TEMP);
						break;
					// Type 3 downloads both paks one after the other; a DOWNLOAD_MEDIA_TYPE
					// outside 1–3 skips the pak download but still fetches sound below.
					case 3:
						UpdateCodeJava2C.downLoadMedia1Pak(2, GameContext.PATH_SDCARD_RES_TEMP);
						UpdateCodeJava2C.downLoadMedia2Pak(2, GameContext.PATH_SDCARD_RES_TEMP);
						break;
					}
					
					/*下载音频*/			
					UpdateCodeJava2C.downLoadSound(2,GameContext.PATH_SDCARD_RES);
					/*更新界面状态*/
					GameContext.GAME_STATUS.changeStage(GameContext.FINISH);					
					
					break;
				case 1:
					/*提示下载音频*/
					notifyProgress(GameWelcomeView.PROGRESS_DOWNLOAD_MEDIA, "progress_download_sound", false);
					UpdateCodeJava2C.downLoadSound(2,GameContext.PATH_SDCARD_RES);
					/*更新界面状态*/
					GameContext.GAME_STATUS.changeStage(GameContext.FINISH);					
					// This copy runs after the stage has already been set to FINISH.
					UpdateCodeJava2C.copyMediaPak(GameContext.PATH_SDCARD_RES_TEMP, GameContext.PATH_SDCARD_RES, GameContext.DOWNLOAD_MEDIA_TYPE);
					break;
				case 2:
					/*提示下载音频*/
					notifyProgress(GameWelcomeView.PROGRESS_DOWNLOAD_MEDIA, "progress_download_sound", false);
					UpdateCodeJava2C.downLoadSound(2,GameContext.PATH_SDCARD_RES);
					/*更新界面状态*/
					GameContext.GAME_STATUS.changeStage(GameContext.FINISH);
					break;
				}
				
				continueCheckUpdate();
			}
		});
		jt.start();
	}

	/**
	 * The inner post queues checkUpdate behind any messages already waiting, so it runs in a later
	 * callback than the tip change.
	 */
	private void continueCheckUpdate() {
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(GameWelcomeView.PROGRESS_CHECK_UPDATE, "progressTip", AppUtil.getTextString("progress_check_update"));
				GameContext.HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// 下载媒体包或者音频完成后 继续检查
						GameContext.WELCOM_AND_LOADING_VIEW.checkUpdate();
					}
				});

			}
		});

	}
	
	// 真正的游戏更新
	public void gameUpdate() {
		// Each switch branch either returns early (code success, package URL or install) or leaves
		// a code in result for the dispatch at the end. The result field starts as success, so
		// UPDATE_NONE or any type without a case goes straight to game start.
		Thread jt = new Thread(new Runnable() {
			// 包更新状态
			int result = UpdateRelatedEnum.RESULT_SUCCESS.typeCode;
			// 下载文件的本地路径
			String basePath = "";

			@Override
			public void run() {
				switch (GameContext.UPDATE_TYPE) {
					// 普通资源更新
					case UPDATE_RESOURCE:
						// 提示进度
						notifyProgress(GameWelcomeView.PROGRESS_UPDATE_RES, "progress_resource_update", true);
						// 普通资源更新
						result = UpdateResJava2C.updateResPak();
						break;
					// 跨版本资源更新
					case UPDATE_CROSS_RES:
						// The progress is reset, the resource folder is cleared and the bundled
						// assets are copied back before the cross-version pak is applied on top.
						GameContext.I_PROGRESS_VALUE = 0;
						AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_SDCARD_RES);
						// 重新copy 资源
						updateCopy();
						// 提示进度
						notifyProgress(GameWelcomeView.PROGRESS_UPDATE_RES, "progress_resource_update", true);
						result = UpdateResJava2C.updateCrossResPak();
						break;
					// 跨版本和普通资源
					case UPDATE_CROSS_AND_NOMAL_RES:
						GameContext.I_PROGRESS_VALUE = 0;
						AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_SDCARD_RES);
						updateCopy();
						notifyProgress(GameWelcomeView.PROGRESS_UPDATE_RES, "progress_resource_update_cross1", true);
						result = UpdateResJava2C.updateCrossResPak();
						// The normal pak is applied only after the cross pak succeeds; otherwise
						// the cross result is the one reported.
						if (result == UpdateRelatedEnum.RESULT_SUCCESS.typeCode) {
							notifyProgress(GameWelcomeView.PROGRESS_UPDATE_RES, "progress_resource_update_cross2", true);
							result = UpdateResJava2C.updateResPak();
						}
						break;
					// 代码更新
					case UPDATE_CODE:
						// The flag stays true only while the code pak downloads and is cleared
						// whatever the result.
						GameWelcomeView.UPDATE_CODE = true;
						notifyProgress(GameWelcomeView.PROGRESS_UPDATE_CODE, "progress_code_update", false);
						basePath = GameContext.PATH_SDCARD_RES + "libLordGame.code";

						// jni下载 code
						result = UpdateCodeJava2C.downLoadCodePak(basePath);

						GameWelcomeView.UPDATE_CODE = false;
						// The archive is unpacked into PATH_DATA and deleted, and the new native
						// library is loaded from there before the update library is
						// re-initialised. Any Throwable on this path, including a failed
						// System.load, shows the update-failed dialog.
						if (result == UpdateRelatedEnum.RESULT_SUCCESS.typeCode) {// code更新成功后重新加载并继续检查资源更新
							try {
								// 展开下载到地址basePath
								AppUtil.unZipFolder(basePath, GameContext.PATH_DATA);
								AppUtil.delete(new File(basePath));
								// 标记代码版本变更
								UpdateCodeJava2C.setCodeVersionChange();
								
								// 重新加载新的so库文件
								System.load(GameContext.PATH_DATA+"/libInterfaceJava2C.so");
								
								/* 初始化更新库 */
								UpdateResJava2C.initHttpJava2C(GameContext.CONTEXT.getAssets());
								
								// 分发渠道设置
								UpdateResJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
								
								// 游戏资源更新
								continueCheckResUpdate();
								// Returns without the dispatch below; continueCheckResUpdate
								// decides whether to start the game or update again.
								return;
							} catch (Throwable e) {
								e.printStackTrace();
								GameContext.HANDLER.sendMsg(MSG_KEY_DAILOG, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FAILD);
								return;
							}
						}
						break;
					// 包更新
					case UPDATE_PACKAGE:
						notifyProgress(GameWelcomeView.PROGRESS_UPDATE_RES, "progress_package_update", false);
						// The name sent for the forced package is the app's package name with
						// CHANNEL_SUB appended.
						String packName = AppUtil.getPackageName(GameContext.CONTEXT) + GameContext.CHANNEL_SUB;
						basePath = GameContext.PATH_SDCARD_RES + "force.apk";
						result = UpdateResJava2C.downLoadForcePak(packName, basePath);
						// On GOTOURL the thread ends with neither a dialog nor game start; on
						// success the APK's MD5 is saved under forceMd5 before the install is
						// started.
						if (result == UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL.typeCode) {// url  更新包
							return;
						} else if (result == UpdateRelatedEnum.RESULT_SUCCESS.typeCode) {
							GameContext.SHELL_SP.edit().putString("forceMd5", GameWelcomeView.fileMd5(new File(basePath))).commit();
							AppUtil.installApk(GameContext.CONTEXT, basePath);
							return;
						}
						break;
					default:
						break;
				}

				System.err.println("------------------------------" + String.valueOf(result));
				// A download-file failure offers to continue checking, a general failure shows the
				// failure dialog, and any other code, success included, starts the game with the
				// announcement flag set.
				if (result == UpdateRelatedEnum.RESULT_FAILURE.typeCode) {
					GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType", DialogTipsManager.DialogEnum.UPDATE_FAILD);
				} else if (result == UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE.typeCode) {
					GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType", DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
				} else {
					GameContext.NEED_SHOW_ANNOUNCEMENT = true;
					GameContext.HANDLER.post(GameManager.getInstance().goGameTask);
				}
			}
		});
		jt.start();
	}

	/**
	 * Runs on the gameUpdate worker thread. It maps the version check to an update type; unlike
	 * the end of gameUpdate, the no-update path posts goGameTask without setting
	 * NEED_SHOW_ANNOUNCEMENT. Any other type sends MSG_KEY_UPDATE, and that starts a new
	 * gameUpdate thread.
	 */
	private void continueCheckResUpdate() {// 再次更新如果有更新情况则需要再次更新
		GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateResJava2C.checkVersion(GameContext.PATH_SDCARD_RES, AppUtil.getPackageName(GameContext.CONTEXT)));
		// 游戏资源更新 还需要再次更新吗？
		if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_NONE)) {
			GameContext.HANDLER.post(GameManager.getInstance().goGameTask);
		} else {
			GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE;
			GameContext.HANDLER.sendMsg(MSG_KEY_UPDATE);
		}
	}

	// 更新进度条 显示进度提示条文字
	private void notifyProgress(final int type, final String tips, final boolean showVersion) {
		// Called from worker threads; the post makes the view change run on the handler thread,
		// and the final parameters let the anonymous Runnable capture them.
		GameContext.HANDLER.post(new Runnable() {
			@Override
			public void run() {
				GameContext.WELCOM_AND_LOADING_VIEW.setProgressShow(type, "progressTip", AppUtil.getTextString(tips), "showVersion", showVersion);
			}
		});
	}
}
