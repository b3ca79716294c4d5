package shell.jni;

import android.content.res.AssetManager;

/**
 * java 调用 C++ 资源更新（libInterfaceJava2C.so）
 */
public class UpdateResJava2C {

	/**初始化更新模块*/
	public static native void initHttpJava2C(AssetManager assets);

	/**设置渠道*/
	public static native void setPlatForm(String platForm);

	/**检查版本*/
	public static native int checkVersion(String resPath, String packageName);

	/**更新文件大小*/
	public static native String getUpdateFileSize(int updateType);

	/**普通资源更新*/
	public static native int updateResPak();

	/**跨版本资源更新*/
	public static native int updateCrossResPak();

	/**下载强制更新包*/
	public static native int downLoadForcePak(String packName, String savePath);

	/**当前资源版本*/
	public static native String getCurVersion(String resPath);

	/**升级资源版本*/
	public static native String getUpVersion();

	/**已下载大小*/
	public static native int getCurDownLoadSize();

	/**下载总大小*/
	public static native int getDownLoadSize();

	/**是否在验证*/
	public static native boolean getIsValidation();

	/**公告*/
	public static native void getAnnouncementMsgFunction(int type);

	/**公告内容*/
	public static native String getAnnouncementContent();

	/**是否强制更新*/
	public static native boolean GetIsForceUpdate();

	/**下载服务器列表*/
	public static native void getServerXml();

	/**下载服务器列表*/
	public static native void GetServerXml(int type);

	/**比较版本号*/
	public static native int selectServerCompareVersion();
}
