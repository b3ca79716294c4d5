/*
 * Keeps one MediaPlayer for background music in static state shared by all callers: the current
 * path, the pause and loop flags, and one volume stored for both channels. Each player is built
 * from a file under the SD-card resource path if one exists, and otherwise from the bundled asset.
 * It is prepared at once so that start can follow. Playing a new path releases the old player
 * first, and play and resume do nothing while LiveShow173.ON_PLAYING is set. end releases the
 * player and restores the defaults through initData, which also runs when the class loads.
 */
package shell.game3d.lib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

import shell.gamelib.GameContext;
import shell.thirdpart.LiveShow173;

public class Game3dMusic {
	public static MediaPlayer mBackgroundMediaPlayer;
	public static boolean mPaused;
	public static String mCurrentPath;
	public static boolean mIsLoop = false;
	public static float mLeftVolume;
	public static float mRightVolume;

	static {
		initData();
	}

	public static void preloadBackgroundMusic(final String pPath) {
		// The same path keeps the existing player, so preloading it twice does not rebuild it.
		if ((mCurrentPath == null) || (!mCurrentPath.equals(pPath))) {
			if (mBackgroundMediaPlayer != null) {
				mBackgroundMediaPlayer.release();
			}
			mBackgroundMediaPlayer = createMediaplayer(pPath);
			mCurrentPath = pPath;
		}

	}

	public static void playBackgroundMusic(final String pPath, final boolean isLoop) {
		if (!LiveShow173.ON_PLAYING) {
			if (mCurrentPath == null) {
				mBackgroundMediaPlayer = createMediaplayer(pPath);
				mCurrentPath = pPath;
			} else {
				if (!mCurrentPath.equals(pPath)) {
					if (mBackgroundMediaPlayer != null) {
						mBackgroundMediaPlayer.release();
					}
					mBackgroundMediaPlayer = createMediaplayer(pPath);
					mCurrentPath = pPath;
				}
			}
			if (mBackgroundMediaPlayer != null) {
				try {
					// After a pause, play restarts from the beginning rather than resuming. While
					// the track is already playing it only seeks to 0, so a repeated call restarts
					// it.
					if (mPaused) {
						mBackgroundMediaPlayer.seekTo(0);
						mBackgroundMediaPlayer.start();
					} else {
						if (mBackgroundMediaPlayer.isPlaying()) {
							mBackgroundMediaPlayer.seekTo(0);
						} else {
							mBackgroundMediaPlayer.start();
						}
					}
					// The loop flag is kept so that rewindBackgroundMusic can replay with the same
					// setting.
					mBackgroundMediaPlayer.setLooping(isLoop);
					mPaused = false;
					mIsLoop = isLoop;
				} catch (Exception e) {
				}

			}
		}
	}

	public static void stopBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			// A stopped player must be prepared again before the next start.
			try {
				mBackgroundMediaPlayer.prepare();
			} catch (Exception e) {
			}
			mPaused = false;
		}
	}

	public static void pauseBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			if (mBackgroundMediaPlayer.isPlaying()) {
				mBackgroundMediaPlayer.pause();
				// The flag is set only for a player that was actually playing, so resume does
				// nothing after a pause on a stopped player.
				mPaused = true;
			}
		}
	}

	public static void resumeBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			if (mPaused) {
				// While the live show plays, the music stays paused and mPaused stays true, so a
				// later resume can still start it.
				if (!LiveShow173.ON_PLAYING) {
					mBackgroundMediaPlayer.start();
					mPaused = false;
				}

			}
		}
	}

	public static void rewindBackgroundMusic() {
		if (mBackgroundMediaPlayer != null) {
			// The path is unchanged, so playBackgroundMusic keeps the same player and only seeks
			// to 0 or starts it.
			playBackgroundMusic(mCurrentPath, mIsLoop);
		}
	}

	public static boolean isBackgroundMusicPlaying() {
		boolean ret = false;

		if (mBackgroundMediaPlayer == null) {
			ret = false;
		} else {
			ret = mBackgroundMediaPlayer.isPlaying();
		}

		return ret;
	}

	public static void end() {
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.release();
		}
		initData();
	}

	// 获取背景音乐音量大小
	public static float getBackgroundVolume() {
		if (mBackgroundMediaPlayer == null) {
			return 0;
		}
		// setBackgroundVolume sets both channels alike, so this returns the set value, for example
		// 0.8 after setting 0.8.
		return (mLeftVolume + mRightVolume) / 2.0f;
	}

	// 设置背景音乐音量大小
	public static void setBackgroundVolume(float pVolume) {
		// The volume is clamped to 0..1, so 1.7 becomes 1. It is stored even without a player, so
		// createMediaplayer applies it to the next player.
		if (pVolume < 0) {
			pVolume = 0;
		}
		if (pVolume > 1) {
			pVolume = 1;
		}
		mRightVolume = pVolume;
		mLeftVolume = pVolume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
		}
	}

	public static void initData() {
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		// The player is only dropped here, not released, and end releases it before calling this.
		mBackgroundMediaPlayer = null;
		mPaused = false;
		mCurrentPath = null;
	}

	public static MediaPlayer createMediaplayer(final String pPath) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			// A copy on the SD card takes precedence over the bundled asset
			File file = new File(GameContext.PATH_SDCARD_RES + File.separator + pPath);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file.getAbsoluteFile());
				mediaPlayer.setDataSource(fis.getFD());
				// The stream is closed once the descriptor has been handed to setDataSource.
				fis.close();
			} else {
				AssetFileDescriptor assetFileDescritor = GameContext.CONTEXT.getAssets().openFd(pPath);
				mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(),
						assetFileDescritor.getLength());
				assetFileDescritor.close();
			}

			mediaPlayer.prepare();
			mediaPlayer.setVolume(mLeftVolume, mRightVolume);

		} catch (Exception e) {
			// Any load or prepare failure releases the player and returns null, which callers
			// must check.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}

	public static float GetSoundDuration(final String path) {
		float duration = 0;
		MediaPlayer player = createMediaplayer(path);
		if (player != null) {
			// getDuration gives milliseconds, and a player that failed to load leaves the result
			// at 0.
			duration = player.getDuration();
			player.release();
		}
		return duration;
	}
}
