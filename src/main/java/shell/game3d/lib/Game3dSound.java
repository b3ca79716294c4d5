/*
 * Holds all sound effects in one static SoundPool and keys them by file path. playEffect plays at
 * once when the path is already loaded; otherwise it starts a load and parks the request in
 * mPlayWhenLoadedEffects, and the load-complete listener plays it later. Every play records its
 * stream ID under the path, and stop, resume and volume changes walk those lists. initData must
 * run before anything else because mSoundPool starts out null; end releases the pool and calls
 * initData again.
 */
package shell.game3d.lib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import shell.gamelib.GameContext;

/** 音效控制器 */
public class Game3dSound {
	
	public static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;
	public static final float SOUND_RATE = 1.0f;
	public static final int SOUND_PRIORITY = 1;
	public static final int SOUND_QUALITY = 5;
	public static final int INVALID_STREAM_ID = -1;
	public static final int INVALID_SOUND_ID = -1;
	
	/**
	 * Path to its most recent stream IDs, oldest first and at most 50 per path.
	 */
	public static final HashMap<String, LinkedList<Integer>> mPathStreamIDsMap = new HashMap<String, LinkedList<Integer>>();
	/**
	 * Only valid sound IDs are stored, so a path that failed to load is tried again on the next
	 * call.
	 */
	public static final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
	
	public static float mLeftVolume;
	public static float mRightVolume;

	/** 音效池 */
	public static SoundPool mSoundPool;
	/** 存储音效信息的集合 */
	public static ConcurrentHashMap<Integer, SoundInfoForLoadedCompleted> mPlayWhenLoadedEffects = new ConcurrentHashMap<Integer, SoundInfoForLoadedCompleted>();
	/** mSoundPool流Id的同步变量 */
	public static int mStreamIdSyn;


	public static class SoundInfoForLoadedCompleted {
		public String path;
		public int soundID;
		public boolean isLoop;
		public SoundInfoForLoadedCompleted(String path, int soundId, boolean isLoop) {
			this.path = path;
			this.soundID = soundId;
			this.isLoop = isLoop;
		}
	}

	public static class OnLoadCompletedListener implements SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Status 0 means the load succeeded. The play is started before the pending entry is
			// removed.
			if (status == 0) {
				SoundInfoForLoadedCompleted info = mPlayWhenLoadedEffects.get(sampleId);
				if (info != null) {
					doPlayEffect(info.path, sampleId, info.isLoop);
					mPlayWhenLoadedEffects.remove(sampleId);
				}
			}
		}
	}

	public static long UPTime;
	public static long lastPauseTime;
	public static String temp = "mySound";
	public static boolean isDelete = false;
	public static int MAX = 0;
	public static boolean IS_Init = false;
	public static int LOAD_TIME_OUT = 500;

	public static void initData() {
		// The pool allows 10 streams at once on the music stream. The listener is set before any
		// load, so no completion is missed.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
		mLeftVolume = 1.0f;
		mRightVolume = 1.0f;
	}

	public static int preloadEffect(String pPath) {
		// A cached ID is returned directly. A failed load returns -1 and is not cached.
		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID == null) {
			soundID = createSoundIDFromAsset(pPath);
			if (soundID != INVALID_SOUND_ID) {
				mPathSoundIDMap.put(pPath, soundID);
			}
		}
		return soundID;
	}

	public static void unloadEffect(String pPath) {
		// Stops every recorded stream of the path, forgets them, then unloads the sample if it was
		// cached.
		LinkedList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
		if (streamIDs != null) {
			for (Integer pStreamID : streamIDs) {
				mSoundPool.stop(pStreamID);
			}
		}
		mPathStreamIDsMap.remove(pPath);
		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			mSoundPool.unload(soundID);
		}
		
		mPathSoundIDMap.remove(pPath);
	}
	
	
	/**
	 * 播放音效
	 */
	public static int playEffect(String pPath, boolean pLoop) {
		int streamID = INVALID_STREAM_ID;
		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			streamID = doPlayEffect(pPath, soundID, pLoop);
		} else {
			// Not loaded yet: the load starts now and playing waits for the listener. putIfAbsent
			// keeps the first pending request for the same sound ID.
			soundID = preloadEffect(pPath);
			if (soundID != INVALID_SOUND_ID) {
				SoundInfoForLoadedCompleted info = new SoundInfoForLoadedCompleted(pPath, soundID, pLoop);
				mPlayWhenLoadedEffects.putIfAbsent(soundID, info);
				// No real stream exists yet, so the caller gets the current mStreamIdSyn instead.
				streamID = mStreamIdSyn;
			}
		}
		return streamID;
	}

	
	/**
	 * 停止音效
	 */
	public static void stopEffect(int pStreamID) {
		// After stopping, the ID is dropped from the first path list that holds it. Removing by
		// index from indexOf avoids LinkedList.remove(int) treating the ID as a position.
		mSoundPool.stop(pStreamID);
		for(String pPath:mPathStreamIDsMap.keySet()){
			if(mPathStreamIDsMap.get(pPath).contains(pStreamID)){
				mPathStreamIDsMap.get(pPath).remove(mPathStreamIDsMap.get(pPath).indexOf(pStreamID));
				break;
			}
		}
	}

	
	/**
	 * 通过音效文件名关闭音效
	 */
	public static void stopEffectByName(String strFilePath) {
		LinkedList<Integer> streamIds = mPathStreamIDsMap.get(strFilePath);
		if (null == streamIds || streamIds.size() < 1) {
			return;
		}
		int i = 0;
		// Stops the path's streams but leaves their IDs in the list.
		while (i < streamIds.size()) {
			int streamId = streamIds.get(i);
			mSoundPool.stop(streamId);
			i++;
		}
	}
	
	/**
	 * 暂停音效
	 */
	public static void pauseEffect(int pStreamID) {
		mSoundPool.pause(pStreamID);
	}

	/**
	 * 恢复音效
	 */
	public static void resumeEffect(int pStreamID) {
		mSoundPool.resume(pStreamID);
	}

	/**
	 * 暂停所有音效
	 */
	public static void pauseAllEffects() {
		// autoPause acts on the whole pool, while resumeAllEffects resumes only the recorded
		// streams.
		mSoundPool.autoPause();
	}

	/**
	 * 继续播放所有音效
	 */
	public static void resumeAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) {
			for (Map.Entry<String, LinkedList<Integer>> entry : mPathStreamIDsMap.entrySet()) {
				for (int pStreamID : entry.getValue()) {
					mSoundPool.resume(pStreamID);
				}
			}
		}
	}

	/**
	 * 暂停并停止播放音效
	 */
	public static void stopAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) {
			for (Map.Entry<String, LinkedList<Integer>> entry : mPathStreamIDsMap.entrySet()) {
				for (int pStreamID : entry.getValue()) {
					mSoundPool.stop(pStreamID);
				}
			}
		}
		// The lists are cleared only after every recorded stream is stopped.
		mPathStreamIDsMap.clear();
	}

	public static float getEffectsVolume() {
		// Both channels are always set to the same value, so this returns that value.
		return (mLeftVolume + mRightVolume) / 2;
	}

	public static void setEffectsVolume(float pVolume) {
		// The volume is clamped to [0, 1]; for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if (pVolume < 0.0f)
			pVolume = 0.0f;

		if (pVolume > 1.0f)
			pVolume = 1.0f;

		mRightVolume = mLeftVolume = pVolume;

		if (!mPathStreamIDsMap.isEmpty()) {
			for (Map.Entry<String, LinkedList<Integer>> entry : mPathStreamIDsMap.entrySet()) {
				for (int pStreamID : entry.getValue()) {
					// Recorded streams change now; later plays pick up the fields in doPlayEffect.
					mSoundPool.setVolume(pStreamID, mLeftVolume, mRightVolume);
				}
			}
		}
	}
	
	/** 释放音效池 */
	public static void end() {
		// After release the maps are emptied and a fresh pool is built, so the class stays usable.
		mSoundPool.release();
		mPathStreamIDsMap.clear();
		mPathSoundIDMap.clear();
		mPlayWhenLoadedEffects.clear();
		mLeftVolume = 1.0f;
		mRightVolume = 1.0f;
		MAX = 0;
		initData();
	}

	/**
	 * 加载音效文件到内存
	 */
	public static int createSoundIDFromAsset(String pPath) {
		int soundID = INVALID_SOUND_ID;
		try {
			// The SD resource directory is checked first and the APK assets second; any exception
			// leaves the result at -1.
			File file = new File(GameContext.PATH_SDCARD_RES + File.separator + pPath);
			if (file.exists()) {
				soundID = mSoundPool.load(file.getAbsolutePath(), 0);
			} else {
				AssetFileDescriptor assetFileDesc = GameContext.CONTEXT.getAssets().openFd(pPath);
				soundID = mSoundPool.load(assetFileDesc, 0);
				assetFileDesc.close();
			}
		} catch (Exception e) {
		}
		// SoundPool.load returns 0 on failure, which is mapped to INVALID_SOUND_ID.
		if (soundID == 0)
			soundID = INVALID_SOUND_ID;
		return soundID;
	}
	
	/**
	 * 播放音效
	 * @param pPath 音效文件名称
	 */
	public static int doPlayEffect(String pPath, int soundId, boolean pLoop) {
		// A loop count of -1 repeats without end and 0 plays once, at rate 1.0 with the current
		// volumes.
		int streamID = mSoundPool.play(soundId, mLeftVolume, mRightVolume, SOUND_PRIORITY, (pLoop ? -1 : 0), SOUND_RATE);
		LinkedList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
		if (streamIDs == null) {
			streamIDs = new LinkedList<Integer>();
			mPathStreamIDsMap.put(pPath, streamIDs);
		}

		// keep at most 50 stream ids per path
		if (streamIDs.size() >= 50) {
			// When a path already holds 50 IDs, the oldest is dropped so the newest can be added.
			streamIDs.poll();
		}
		streamIDs.offer(streamID);
		return streamID;
	}
}
