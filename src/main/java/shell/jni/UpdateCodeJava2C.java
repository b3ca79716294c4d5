package shell.jni;

import android.content.res.AssetManager;

/**
 * java 调用 C++ 代码更新与媒体下载（libCodeUpdate.so）
 */
public class UpdateCodeJava2C {

	/**初始化更新模块*/
	public static native void initHttpJava2C(AssetManager assets);

	/**设置渠道*/
	public static native void setPlatForm(String platForm);

	/**检查版本*/
	public static native int checkVersion(String resPath, String packageName);

	/**检查代码版本*/
	public static native int checkCodeVersion();

	/**更新文件大小*/
	public static native String getUpdateFileSize(int updateType);

	/**下载代码包*/
	public static native int downLoadCodePak(String savePath);

	/**标记代码版本变更*/
	public static native void setCodeVersionChange();

	/**基础版本*/
	public static native String getBaseVersion(String resPath);

	/**-----------------------------------媒体包-----------------------------------------*/
	/**检查媒体包*/
	public static native int checkPakBag(String resPath, String media1Md5, String media2Md5);

	/**验证临时目录中的媒体包*/
	public static native int validationMedia(int type, String tempPath, String resPath, int mediaType);

	/**下载媒体包1*/
	public static native int downLoadMedia1Pak(int type, String savePath);

	/**下载媒体包2*/
	public static native int downLoadMedia2Pak(int type, String savePath);

	/**下载音频*/
	public static native int downLoadSound(int type, String savePath);

	/**拷贝媒体包*/
	public static native int copyMediaPak(String tempPath, String resPath, int mediaType);

	/**-----------------------------------下载进度-----------------------------------------*/
	/**已下载大小*/
	public static native int getCurDownLoadSize();

	/**下载总大小*/
	public static native int getDownLoadSize();

	/**当前下载序号*/
	public static native int getCurDownLoadIndex();
}
