/*
 * Runs the startup splash screen and the check-and-update flow that comes before the game starts,
 * and draws its progress bar. normalprocess shows the logo and schedules two handler tasks. One
 * swaps the background image. The other waits until NEED_COPY_RES is false, then starts either the
 * media-package check or checkUpdate. Those paths change GameContext.GAME_STATUS and send dialog
 * or download messages to GameContext.HANDLER. setProgressShow then posts one of the inner
 * Runnables, which polls download counters every few milliseconds for as long as the matching
 * GameStatus is ongoing.
 */
package shell.gamelib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import shell.jni.Java2C;
import shell.jni.UpdateCodeJava2C;
import shell.jni.UpdateResJava2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.support.Param;
import shell.support.ResourceUtil;
import shell.support.UpdateRelatedEnum;

/**
 * 欢迎界面(进度条、文字)
 */
public class GameWelcomeView extends ImageView {
	/**
	 * Values for setProgressShow's progressType. Only the types that have a case in its switch
	 * start a drawing task; 0 and PROGRESS_COPY only show the bar and set its tip.
	 */
	public static final int PROGRESS_COPY = 1;
	public static final int PROGRESS_UPDATE_RES = 2;
	public static final int PROGRESS_INITGAME = 3;
	public static final int PROGRESS_CHECK_UPDATE = 5;
	public static final int PROGRESS_DOWNLOAD_MEDIA=6;
	public static final int PROGRESS_UPDATE_CODE = 7;

	/**
	 * Read by DrawUpdateCodeProgress on every tick; while it is false, that task shows a full bar
	 * and no size text.
	 */
	public static boolean UPDATE_CODE = false;

	/**
	 * Set by checkCopyRes. logoInTask keeps reposting itself while this is true, so the update
	 * check starts only after it becomes false.
	 */
	public static boolean NEED_COPY_RES = false;

	/**
	 * Becomes true the first time the window gains focus, and later focus changes leave it as it
	 * is.
	 */
	private boolean runone = false;// 避免onWindowFocusChanged每次回到前台进行处理。

	/**
	 * Divisor for DrawCleanProgress's percentage.
	 */
	private long copySizeMax;

	private DrawUpdateResProgress drawUpdateResProgress;

	private DrawUpdateCodeProgress drawUpdateCodeProgress;

	private DrawCleanProgress drawCleanProgress;

	private DrawInitProgress drawInitProgress;

	private DrawDownloadMediaProgress drawDownloadMediaProgress;
	
	private GameProgressBar gameProgressBar;

	// logo渐入
	private Runnable logoInTask = new Runnable() {
		@Override
		public void run() {
			// 清理是否结束
			if (NEED_COPY_RES) {
				GameContext.HANDLER.post(logoInTask);
			} else {
				// The tip is set in its own posted step so the label can be drawn before the
				// blocking checks run in the next step.
				GameContext.HANDLER.post(new Runnable() {
					@Override
					public void run() {
						setProgressShow(0, "progressTip",
								AppUtil.getTextString("progress_check_update"));
						GameContext.HANDLER.post(new Runnable() {
							@Override
							public void run() {
								// If checkDownloadMedia has started a media download it returns
								// true, and the update check is skipped.
								if (GameContext.MEDIA_NO) {
									if (checkDownloadMedia()) {
										return;
									}
								}
								checkUpdate();// 更新检查
							}
						});
					}
				});
			}
		}
	};

	// 背景闪烁
	private Runnable fadeInTask = new Runnable() {
		// Both bitmaps are decoded once, when the view is built, because this anonymous object is
		// created during field initialisation after super(context, attrs).
		private Bitmap loading1 = ResourceUtil.readBitMap(getContext(), getResources(),
				ResourceUtil.getDrawableId(getContext(), "loading1"), GameContext.WIDTH,
				GameContext.HEIGHT);

		private Bitmap loading2 = ResourceUtil.readBitMap(getContext(), getResources(),
				ResourceUtil.getDrawableId(getContext(), "loading2"), GameContext.WIDTH,
				GameContext.HEIGHT);

		private Bitmap loadingNow = loading1;

		@Override
		public void run() {
			GameWelcomeView.this.setImageBitmap(loadingNow);
			// Alternates between the two images each run, every 5000 ms, until the game status
			// reaches PLAYING.
			loadingNow = loadingNow == loading1 ? loading2 : loading1;
			if (!GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
				GameContext.HANDLER.postDelayed(fadeInTask, 5000);
			}
		}
	};

	public GameWelcomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registers this instance as the shared welcome and loading view, so other code can reach
		// it through GameContext.
		GameContext.WELCOM_AND_LOADING_VIEW = this;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus && !runone) {// 初始化后第一次进入。
			runone = true;
		}
	}

	/**
	 * Entry point of the splash flow. It needs GameContext.CONTEXT to contain a view with id
	 * progressBar, because setProgressShow and every draw task use gameProgressBar without a null
	 * check.
	 */
	public void normalprocess() {
		Bitmap logo = ResourceUtil.readBitMap(getContext(), getResources(),
				ResourceUtil.getDrawableId(getContext(), "gamelogo"), GameContext.WIDTH,
				GameContext.HEIGHT);
		setImageBitmap(logo);
		gameProgressBar= GameContext.CONTEXT.findViewById(ResourceUtil.getId(GameContext.CONTEXT, "progressBar"));
		gameProgressBar.initText();
		// 手机版本检查
		if (Build.VERSION.SDK_INT < Integer.parseInt(AppUtil.getTextString("minSdkVersion"))) {
			DialogTipsManager.getInstance().show(
					DialogTipsManager.DialogEnum.ANDROID_SDK_LOW,
					DialogTipsManager.DialogEnum.ANDROID_SDK_LOW.getMessage());
		}
		// The background swap starts 100 ms before logoInTask, so an image is shown before the
		// first update-check step.
		GameContext.HANDLER.postDelayed(fadeInTask, 2000);
		GameContext.HANDLER.postDelayed(logoInTask, 2100);

	}

	/**
	 * Wipes and copies the bundled resources again when checkCopyRes finds them stale. If that is
	 * not needed, it does nothing.
	 */
	public void normalCopy() {
			checkCopyRes();
			if (NEED_COPY_RES) {
				// The free-space requirement is 1000 blocks when MEDIA_NO is set and 500
				// otherwise. It is passed to AppUtil.haveEnoughFree together with the SD card
				// path.
				int needBlocks;// 考虑到资源压缩，此数字需根据实际情况修改。
				if (GameContext.MEDIA_NO) {
					needBlocks = 1000;
				}else{
					needBlocks = 500;
				}
				try {
					if (!AppUtil.haveEnoughFree(AppUtil.getSDCardPath(getContext()), needBlocks)) {
						GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
								DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
						return;
					}
				} catch (Exception e) {
					DialogTipsManager.getInstance().show(
							DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR,
							DialogTipsManager.DialogEnum.EXTERNAL_STORAGE_ERROR.getMessage());
					return;
				}
				AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_SDCARD_RES);
				AppUtil.clearResFile(GameContext.CONTEXT, GameContext.PATH_DATA + File.separator);
				// Clearing forceMd5 means that no force.apk left from an earlier install counts as
				// ready in checkUpdate.
				GameContext.SHELL_SP.edit().putString("forceMd5","").commit();//更新本地的apk文件md5值
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_COPY);
			}
	}

	/**
	 * Returns true when a media download has been started, and false only when the package check
	 * passes and res/Sound exists. It sets DOWNLOAD_MEDIA_TYPE to 3 before the checks, and the
	 * download message's "type" value (0 full, 1 resume, 2 full without Sound) tells the handler
	 * how to proceed.
	 */
	public boolean checkDownloadMedia() {
		boolean needDownload=true;//表示是否需要下载媒体包。
		String media1Md5 = GameContext.SHELL_SP.getString("media1Md5", "");
		String media2Md5 = GameContext.SHELL_SP.getString("media2Md5", "");
		GameContext.DOWNLOAD_MEDIA_TYPE =3;
		// A result of 0 from checkPakBag against the stored media MD5s is treated as the packages
		// being in place. Only the Sound folder is then checked for existence.
		if(UpdateCodeJava2C.checkPakBag(GameContext.PATH_SDCARD_RES, media1Md5, media2Md5)==0){
			File file = new File(GameContext.PATH_SDCARD_RES+ File.separator+"Sound");
			//判断res/Sound是否存在。
			if(!file.exists()){
				//没有媒体包，要下载全部。
				GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DOWNLOAD_MEDIA,"type",2);
			}else{
				needDownload=false;
			}
		}else{
			// If checkPakBag does not return 0, validationMedia decides between resuming the
			// partial download in the temp folder and starting over.
			int type = UpdateCodeJava2C.validationMedia(2,
					GameContext.PATH_SDCARD_RES_TEMP, GameContext.PATH_SDCARD_RES, 
					GameContext.DOWNLOAD_MEDIA_TYPE);
			if(type == 0){//md5验证不一到，通过断点续传完成
				GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DOWNLOAD_MEDIA,"type",1);
			}else{//基本则下载全部的媒体包
				String cv = UpdateCodeJava2C.getBaseVersion(GameContext.PATH_SDCARD_RES);
				if(cv.length()>3){
					cv= cv.substring(0, cv.length()-2);
				}
				String mcv = AppUtil.getVersionName(getContext());
				if(!cv.equals(mcv)){
						//基本包有新版本，则删除temp文件
	                    File fileTemp = new File(GameContext.PATH_SDCARD_RES_TEMP);
		    		    AppUtil.delete(fileTemp);
		    			// After the temp folder is deleted, a media-scanner broadcast is sent for
		    			// its path so the deletion is picked up.
		    			Intent fileIntent =  new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileTemp));
		    		    getContext().sendBroadcast(fileIntent); 
					}
				GameContext.GAME_STATUS = GameManager.GameStatus.DOWNLOAD_MEDIA;
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DOWNLOAD_MEDIA,"type",0);
			}
		}
		
		return needDownload;
	}
	
	/**
	 * 更新检查主流程<br>
	 * 某些状态下可能与实际动画进度不一致，可考虑在不同状态加进度条参数控制。
	 */
	public void checkUpdate() {
		// With no network, the NOT_IN_NETWORK dialog is queued and no version request is made.
		if (!AppUtil.networkConnected(getContext())) {
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
				return;
		}

		// 获取媒体包，只能下载绑定渠道的apk。
		UpdateCodeJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
		// First pass: UpdateCodeJava2C.checkVersion classifies the resource version. Unless it
		// reports a forced package, the code version is checked next, and a pending code update
		// stops the flow with an UPDATE dialog.
		UpdateRelatedEnum updateType = UpdateRelatedEnum.getType(UpdateCodeJava2C
				.checkVersion(GameContext.PATH_SDCARD_RES, AppUtil.getPackageName(getContext())));
		if (updateType.equals(UpdateRelatedEnum.RESULT_FAILURE)) {// 通讯错误
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
					DialogTipsManager.DialogEnum.UPDATE_FAILD);
			return;
		} else if (updateType.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {// 通讯失败
			GameContext.UPDATE_TYPE =UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE;
			GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
					DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
			return;
		} else if (updateType.equals(UpdateRelatedEnum.UPDATE_PACKAGE)//更新包
				|| updateType.equals(UpdateRelatedEnum.UPDATE_PACKAGE_GOTOURL)) {
			// 强制更新apk不会验证code，因此放在这前，code版本比较特殊。
		} else {
			GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateCodeJava2C.checkCodeVersion());
			if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_CODE)) {// 更新code
				GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE_CODE;
				// The size is requested for the code update type when the resource check found
				// nothing, and for the resource result type otherwise.
				String updateSize = UpdateCodeJava2C.getUpdateFileSize(updateType.equals(UpdateRelatedEnum.UPDATE_NONE) ? GameContext.UPDATE_TYPE.typeCode
						: updateType.typeCode);
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.UPDATE,"updateSize",updateSize);
				return;
			}
		}
	    
			
		// 加载lib库,还是先加载然后再下载。返回错误码接口。
		AppUtil.mLoadLibrary(GameContext.PATH_DATA, "InterfaceJava2C");// 此lib中实现了网络
			
		UpdateResJava2C.initHttpJava2C(getContext().getAssets());
		UpdateResJava2C.setPlatForm(GameContext.CHANNEL_BI_KEY);
		Java2C.setPlatformChannel(GameContext.CHANNEL_BI_KEY);

		// 下载apk或最新资源
		GameContext.UPDATE_TYPE = UpdateRelatedEnum.getType(UpdateResJava2C.checkVersion(GameContext.PATH_SDCARD_RES,
						AppUtil.getPackageName(getContext())));
			if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_FAILURE)) {// 通讯错误
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.UPDATE_FAILD);
	
			} else if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE)) {// 通讯失败
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.UPDATE_CONTINUE_CHECK);
	
			} else if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_NONE)) {// 无更新
					// No update: the game start task is posted and the splash flow ends here.
					GameContext.HANDLER.post(GameManager.getInstance().goGameTask);
			} else {// （UPDATE==存在新版本）
				GameContext.GAME_STATUS = GameManager.GameStatus.UPDATE;
				String updateSize = UpdateResJava2C.getUpdateFileSize(GameContext.UPDATE_TYPE.typeCode);
				if (GameContext.UPDATE_TYPE.equals(UpdateRelatedEnum.UPDATE_PACKAGE)) {// 强制更新apk，直接安装或下载。
                    // The path is built by plain concatenation, so PATH_SDCARD_RES has to end with
                    // a separator for force.apk to land inside that folder.
                    File forceApk = new File(GameContext.PATH_SDCARD_RES+"force.apk");
					String forceMd5 = GameContext.SHELL_SP.getString("forceMd5", "");
					// A downloaded APK counts as ready only when a non-empty MD5 is stored and the
					// file exists. An MD5 that does not match, or a read failure that makes
					// fileMd5 return "", deletes the file and clears the stored value.
					boolean forceReady = (!forceMd5.isEmpty()) && forceApk.exists();
					if (forceReady && !forceMd5.equalsIgnoreCase(fileMd5(forceApk))) {//md5不一致，重新下载
						AppUtil.delete(forceApk);
						GameContext.SHELL_SP.edit().putString("forceMd5","").commit();
						forceReady = false;
					}
					if(forceReady) {//表示强制更新的文件下载完成
						//此时强制安装
						AppUtil.installApk(GameContext.CONTEXT,GameContext.PATH_SDCARD_RES+"force.apk");
					}else if(forceApk.exists()){//表示正在下载，什么都不做
						GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
								DialogTipsManager.DialogEnum.UPDATE_FORCE_APK_EXIST);
					}else{//表示需要下载。
						// 400 blocks of free space are needed at PATH_SDCARD_RES before the forced
						// download is offered.
						if (!AppUtil.haveEnoughFree(GameContext.PATH_SDCARD_RES, 400)) {
							GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
									DialogTipsManager.DialogEnum.NOT_ENOUGH_FREE);
							return;
						}
						GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
								DialogTipsManager.DialogEnum.UPDATE_FORCE,"updateSize",updateSize);
					}
				} else {//更新apk或最新资源（没有更新code），下载。
					GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
							DialogTipsManager.DialogEnum.UPDATE,"updateSize",updateSize);
				}
			}

		return;
	}

	/**
	 * Streams the file in 8 KiB chunks into an MD5 digest and returns 32 lowercase hex characters.
	 * The caller compares the result case-insensitively. Any read error or a missing MD5 provider
	 * gives "", which never equals a non-empty stored hash.
	 */
	static String fileMd5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking with 0xff turns negative bytes into 0 to 255, so each byte becomes
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A copy is needed when the stored versionNum (0 when absent) differs from the installed
	 * version code, or when either version XML is missing from PATH_SDCARD_RES.
	 */
	public void checkCopyRes() {
		int vn = GameContext.SHELL_SP.getInt("versionNum", 0);
		File fileRes=new File(GameContext.PATH_SDCARD_RES + "resVersion.xml");
		File fileCode=new File(GameContext.PATH_SDCARD_RES+ "codeVersion.xml");
		NEED_COPY_RES = vn != AppUtil.getVersionCode(getContext())
				||!fileCode.exists()||!fileRes.exists();
	}

	/**
	 * Adds up available() for every asset under the copy_code and copy_res asset folders. A
	 * copy_res entry whose name has no dot is treated as a folder and summed one level down. An
	 * IOException stops the sum and returns the total reached so far.
	 */
	private long needCopyMaxSize() {
		long max = 0;
		try {
			String resDir = AppUtil.getTextString("copy_res");
			String codeDir = AppUtil.getTextString("copy_code");
			String[] ress = getResources().getAssets().list(resDir);
			String[] codes = getResources().getAssets().list(codeDir);
			for (String code : codes) {
				max += getResources().getAssets().open(codeDir + "/" + code).available();
			}
			for (String res : ress) {
				if (!res.contains(".")) {
					String[] sounds = getResources().getAssets().list(resDir + "/" + res);
					for (String sound : sounds) {
						max += getResources().getAssets().open(resDir + "/" + res + "/" + sound)
								.available();
					}
				} else {
					max += getResources().getAssets().open(resDir + "/" + res).available();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return max;
	}

	/**
	 * 设置进度条显示。
	 * 
	 * @param progressType
	 *            进度条效果与进度赋值不同类型，0表示通用类型。
	 * @param keyAndvalue
	 *            String...keyAndvalue 参数支持progressTip:进度条提示，showVersion:是否显示版本。
	 */
	public void setProgressShow(int progressType, Object... keyAndvalue) {
		// keyAndvalue is read as alternating key and value pairs. The bar is made visible and its
		// tip is set for every type before the type-specific setup.
		Param param = new Param(keyAndvalue);
		gameProgressBar.setAllVisibility(View.VISIBLE);
		gameProgressBar.setTextTip(param.getString("progressTip"));
		switch (progressType) {
		case PROGRESS_UPDATE_CODE: {
			if(drawUpdateCodeProgress==null){
				drawUpdateCodeProgress =new DrawUpdateCodeProgress();
			}
			// Resetting sizeMax to 0 makes the task call setMax again on its first tick with a
			// nonzero total, even when the object is reused.
			drawUpdateCodeProgress.sizeMax =0;
			gameProgressBar.setMax(drawUpdateCodeProgress.sizeMax);
			gameProgressBar.setTextProgressTip("");
			GameContext.HANDLER.post(drawUpdateCodeProgress);
			break;
		}
		case PROGRESS_DOWNLOAD_MEDIA:{
			if(drawDownloadMediaProgress==null){
				drawDownloadMediaProgress =new DrawDownloadMediaProgress();
			}
			// Unlike the other download types, sizeMax is not reset here, so a reused task keeps
			// the previous total until a different nonzero total arrives.
			GameContext.HANDLER.post(drawDownloadMediaProgress);
			break;
		}
		case PROGRESS_UPDATE_RES: {
			if(drawUpdateResProgress==null){
				drawUpdateResProgress =new DrawUpdateResProgress();
			}
			if (param.getBoolean("showVersion")) {
				String cv = UpdateResJava2C.getCurVersion(GameContext.PATH_SDCARD_RES);
				String uv = UpdateResJava2C.getUpVersion();
				// Both version strings lose their last two characters for display, so each must be
				// at least two characters long or substring throws.
				String curVersion = AppUtil.getTextString("progress_res_cur_version") + " "
						+ cv.substring(0, cv.length() - 2);
				String upVersion = AppUtil.getTextString("progress_res_up_version") + " "
						+ uv.substring(0, uv.length() - 2);

				gameProgressBar.setTextResCurVersion(curVersion);
				gameProgressBar.setTextResUpVersion(upVersion);
			}
			drawUpdateResProgress.sizeMax =0;
			gameProgressBar.setMax(drawUpdateResProgress.sizeMax);
			gameProgressBar.setTextProgressTip("");
			GameContext.HANDLER.post(drawUpdateResProgress);
			break;
		}
		case PROGRESS_INITGAME: {
			gameProgressBar.setTextResCurVersion("");
			gameProgressBar.setTextResUpVersion("");
			gameProgressBar.setMax(100);
			if(drawInitProgress==null){
				drawInitProgress =new DrawInitProgress();
			}
			GameContext.HANDLER.post(drawInitProgress);
			break;
		}
		case PROGRESS_CHECK_UPDATE:{
			gameProgressBar.setTextProgressTip("");
			// During the update check the percentage or size text is hidden, not just cleared.
			gameProgressBar.getProgressTextView().setVisibility(View.GONE);
			break;
		}
		}
	}

	/**
	 * Shows copy progress as a percentage. For example, I_PROGRESS_VALUE 300 with copySizeMax 1200
	 * shows 25%, and results above 100 are capped at 100.
	 */
	private class DrawCleanProgress implements Runnable {
		private boolean finish;

		@Override
		public void run() {
			int progress = (int) Math.min(1.0 * GameContext.I_PROGRESS_VALUE / copySizeMax * 100,
					100);
			gameProgressBar.setProgress(progress);
			gameProgressBar.setTextProgressTip(progress + "%");
			if (GameManager.onGoing(GameManager.GameStatus.UPDATE) && !finish) {
				GameContext.HANDLER.postDelayed(drawCleanProgress, 50);
			}
			// finish is updated after the repost decision, so one more tick runs after the bar
			// first reaches 100.
			finish = progress >= 100;
		}
	}

	/**
	 * Polls the media download every 25 ms while the status is DOWNLOAD_MEDIA. Losing the network
	 * queues a dialog and stops the polling, since the task is not posted again.
	 */
	private class DrawDownloadMediaProgress implements Runnable {
		public int sizeMax =0;
		private String[] textTips=null;
		@Override
		public void run() {
			if (!AppUtil.networkConnected(getContext())) {
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
				return;
			}
			// Byte counts are converted to KB with integer division. For example, 2048000 bytes
			// becomes 2000, and anything under 1024 becomes 0.
			int sizeCur = UpdateCodeJava2C.getCurDownLoadSize() / 1024;
			int max = UpdateCodeJava2C.getDownLoadSize() / 1024;
			// A total of 0 is ignored, so the bar keeps its last known maximum until the native
			// side reports a real size.
			if (sizeMax!=max&&max!= 0) {
				sizeMax=max;
				gameProgressBar.setMax(sizeMax);
			}
			String progress = "";
			if (sizeMax>0) {
				progress = sizeCur + "KB/" + sizeMax + "KB";
				
				// When the status is finished, or the current size equals the total, the bar is
				// filled and the tip switches to the validation text.
				if(GameContext.GAME_STATUS.isFinish()||(sizeCur==sizeMax)){//最后不一致时显示验证媒体包
					progress="";
					gameProgressBar.setTextTip(AppUtil.getTextString("progress_res_validate"));
					gameProgressBar.setProgress(sizeMax);
				}else if(sizeCur!=0){//刚下载时，特殊处理；这时常为0
					gameProgressBar.setProgress(sizeCur);
					
					// The index is 1-based and picks the tip for the part being downloaded, so 1
					// maps to textTips[0].
					int index = UpdateCodeJava2C.getCurDownLoadIndex();
					String textTip="";
					switch(GameContext.DOWNLOAD_MEDIA_TYPE){
					case 1: {
						String textTipHead = AppUtil.getTextString("progress_download_media");
						textTip=textTipHead;
						break;
					}
					case 2:
						AppUtil.getTextString("progress_download_media");
						// textTips is built once per task object, so it keeps the labels from
						// whichever download type filled it first.
						if(textTips==null){
							textTips = new String[]{AppUtil.getTextString("progress_download_media")+"(1/2)",AppUtil.getTextString("progress_download_media")+"(1/2)",
									AppUtil.getTextString("progress_download_sound")+"(2/2)"};}
					   textTip=textTips[index-1];
					   break;
					case 3: {
						String textTipHead = AppUtil.getTextString("progress_download_media");
						if(textTips==null){
							textTips =new String[]{textTipHead+"(1/3)",textTipHead+"(2/3)",
									AppUtil.getTextString("progress_download_sound")+"(3/3)"};}
					  textTip=textTips[index-1];
					  break;
					}
					}
					
					if(!textTip.isEmpty()){
						gameProgressBar.setTextTip(textTip);
					}
				}
			}
			gameProgressBar.setTextProgressTip(progress);
			if (GameManager.onGoing(GameManager.GameStatus.DOWNLOAD_MEDIA)) {
				GameContext.HANDLER.postDelayed(drawDownloadMediaProgress, 25);
			}
		}
		
	}
	/**
	 * Same polling as the media task but for the code update. It stops when the status leaves
	 * UPDATE_CODE or the network is lost.
	 */
	private class DrawUpdateCodeProgress implements Runnable {
		public int sizeMax=0;
		@Override
		public void run() {
			if (!AppUtil.networkConnected(getContext())) {
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
				return;
			}
			int sizeCur = UpdateCodeJava2C.getCurDownLoadSize() / 1024;
			int max = UpdateCodeJava2C.getDownLoadSize() / 1024;
			if (sizeMax!=max&&max!= 0) {
				sizeMax=max;
				gameProgressBar.setMax(sizeMax);
			}
			String progress = "";
			if (sizeMax>0) {
				progress = sizeCur + "KB/" + sizeMax + "KB";
				gameProgressBar.setProgress(sizeCur);
				if(!UPDATE_CODE){
					progress="";
					gameProgressBar.setProgress(gameProgressBar.getMax());
				}
			}
			gameProgressBar.setTextProgressTip(progress);
			if (GameManager.onGoing(GameManager.GameStatus.UPDATE_CODE)) {
				GameContext.HANDLER.postDelayed(drawUpdateCodeProgress, 25);
			}
		}
	}
	/**
	 * Polls the resource download every 25 ms while the status is UPDATE. Once validation starts,
	 * it fills the bar, shows the validation tip and stops reposting.
	 */
	private class DrawUpdateResProgress implements Runnable {
		public int sizeMax=0;
		@Override
		public void run() {
			if (!AppUtil.networkConnected(getContext())) {
				GameContext.HANDLER.sendMsg(GameUIHandler.MSG_KEY_DAILOG, "dailogType",
						DialogTipsManager.DialogEnum.NOT_IN_NETWORK);
				return;
			}
			int sizeCur = UpdateResJava2C.getCurDownLoadSize() / 1024;
			int max = UpdateResJava2C.getDownLoadSize() / 1024;
			if (sizeMax!=max&&max!= 0) {
				sizeMax=max;
				gameProgressBar.setMax(sizeMax);
			}
			
			String progress = "";
			if (sizeMax>0) {
				progress = sizeCur + "KB/" + sizeMax + "KB";
				gameProgressBar.setProgress(sizeCur);
			}
			gameProgressBar.setTextProgressTip(progress);
			if(UpdateResJava2C.getIsValidation()){
				gameProgressBar.setTextTip(
								AppUtil.getTextString("progress_res_validate"));
				gameProgressBar.setTextProgressTip("");
				gameProgressBar.setProgress(gameProgressBar.getMax());
				
			}else if (GameManager.onGoing(GameManager.GameStatus.UPDATE)) {
				GameContext.HANDLER.postDelayed(drawUpdateResProgress, 25);
			}
		}

	}

	/**
	 * Simulated init progress that adds 1 per tick: 50 ms per step up to 89, then 1000 ms per step
	 * from 90. Once the status is PLAYING the delay drops to 0 and the count runs to 100 at once.
	 */
	private class DrawInitProgress implements Runnable {

		public int progress = 0;
		public int delayed = 50;

		@Override
		public void run() {
			gameProgressBar.setProgress(progress);
			gameProgressBar.setTextProgressTip(progress + "%");
			progress++;
			if (progress >= 90 && progress < 100) {
				delayed = 1000;
			}
			if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
				delayed = 0;
			}
			// After 100 is shown, progress becomes 101 and the task is not posted again. progress
			// is never reset, so a reused instance does not start over.
			if (progress <= 100) {
				GameContext.HANDLER.postDelayed(drawInitProgress, delayed);
			}
		}
	}
}
