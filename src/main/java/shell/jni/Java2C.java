package shell.jni;

import android.content.res.AssetManager;

/**
 * java 调用 C++
 */
public class Java2C {
	
	/**初始化游戏*/
	public static native boolean initGame(String writeFilePath,
			String resourcePath, String packageName, int width, int height,
			AssetManager assets);

	/**重置窗口*/
	public static native void resetWindow(int width, int height);

	/**游戏暂停*/
	public static native void onGamePause();

	/**游戏唤醒*/
	public static native void onGameResume();

	/**-----------------------------------背景音乐-----------------------------------------*/
	/**停止音乐*/
	public static native void pauseBackGroundMusic();

	/**唤醒音乐*/
	public static native void resumeBackGroundMusic();

	/** 录音开始播放 */
	public static native void soundRecordingPlayStart();

	/** 录音停止 */
	public static native void soundRecordingStop();
    
	/**-----------------------------------触屏------------------------------------------*/
	/**触屏开始*/
	public static native void touchBegin(int nCount, int xPos, int yPos);

	/**触屏移动*/
	public static native void touchMove(int nCount, int xPos, int yPos);

	/**触屏结束*/
	public static native void touchEnd(int nCount, int xPos, int yPos);

	/**-----------------------------------tick-----------------------------------------*/
	/** 进入时间间隔  */
	public static native void tick();

	/**返回键事件*/
	public static native void keycodeBack();

	/**设置游戏账号*/
	public static native void setAccountString(String account);

	/*是否帐号切换*/
	public static native void accountChange();

	/**获取Option配置文*/
	public static native String getOpentionText();

	/**设置秀场信息*/
	public static native void setGirlInfo(int requestId, String json);

	/**设置登录Mac*/
	public static native void setLoginMac(String loginmac);

	/**设置截图链接*/
	public static native void setScreenShotLink(String screenType,String link);

	/** 退出*/
	public static native void onDestory();

	/**发送FB好友列表*/
	public static native void setFbFriendList(String json);
    
	/**设置录音参数*/
	public static native void setRecordParam(String xmlPath, int timeLonge,String voiceFile);

	/**输入文本框的显示状态*/
	public static native void setEditTextShow(boolean show);

	/**设置文本框的值*/
	public static native void setEditTextResult(String result);

	/**电池信息*/
	public static native void setBatteryLevel(int level);

	/**录音发送*/
	public static native void setRecordDownLoadState();
    
	/**设备信息*/
	public static native void setDeviceMsg(String msg);

	/**发送Lua事件*/
    public static native void SendEventFireLuaEx(String json);

	/**是否是新版本*/
    public static native void setNewVersion(boolean isNew);
    
    /**平台渠道*/
    public static native void setPlatformChannel(String platformChannel);
    
    /**应用商店评论*/
    public static native void setAppStoreComment(int labelTip);
    
    /**发送消息到客户端*/
    public static native void sendMsgToClient(String json); 
    
    /**FB的ID*/
    public static native void setMyFbId(String fbId);
    
    // ---------------------------------- 173kk begin --------------------------------
	/** 设置房间数据 */
    public static native void sendShowRoomsData(int bNotify, String json);
    
    /** 设置录音错误码 */
    public static native void setRecordErrorCode(int code);
    // ---------------------------------- 173kk end ----------------------------------
    
    /** 设置服务器数据结束 */
	public static native void SendService(String json);
	
	/** 停止播放视频 */
	public static native void StopMovie();
	
    /**下载信息  */
    public static native void JCPthreadDownMessage(String m_sUrl);
    
    /**获取角色信息 */
    public static native void GetRoleMsg();

}
