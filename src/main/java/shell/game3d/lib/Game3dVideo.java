/*
 * Plays a cutscene in a SurfaceView through MediaPlayer. Playback begins in surfaceCreated,
 * reading either a named file from the SD resource folder or one fixed asset. Playback ends when
 * the video completes or, once 3 seconds have passed, when the user lifts a finger. Either way
 * removeMedia tears the player and view down and StopMovie is sent to the engine on the GL thread.
 * playMedia and removeMedia work on GameContext.VIDEO_VIEW rather than on this instance.
 */
package shell.game3d.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;

/** 加载过场动画 */
public class Game3dVideo extends SurfaceView implements SurfaceHolder.Callback {
	private String filename;
	private SurfaceHolder holder;
	/**
	 * Created with the view; removeMedia releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Stays false until 3000 ms after start, so early taps cannot skip the video.
	 */
	private boolean CAN_QUIT;
	
	public Game3dVideo(Context context, String filename_) {
		super(context);
		this.filename = filename_;
		this.holder = getHolder();
		this.holder.addCallback(this);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) { }
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Playback waits until the surface exists because setDisplay needs a ready holder.
		playVideo(filename);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) { }
	
	@Override
	public boolean onTouchEvent(MotionEvent pMotionEvent) {
		final int action = pMotionEvent.getAction();
		// The mask removes the pointer index, so a finger lifting counts as ACTION_UP. Returning
		// true consumes every touch.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP: {
				if (GameContext.VIDEO_VIEW != null && CAN_QUIT) {
					removeMedia();
					GameManager.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Java2C.StopMovie();
						}
					});
				}
			}
		}
		return true;
	}
	
	private void playVideo(String strPath) {
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				removeMedia();
				GameManager.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Java2C.StopMovie();
					}
				});
			}
		});
		
		// A player that is already running is reset before it is set up again.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.reset();
		}
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setDisplay(holder);
		try {
			// prepare runs synchronously. On failure the error is printed and start is still
			// called.
			if (GameContext.MEDIA_NO) {// 从SD卡加载过场动画
				File file = new File(GameContext.PATH_SDCARD_RES + "Sound/" + filename);
				mMediaPlayer.setDataSource(file.getAbsolutePath());
			} else {// 从assets路径加载过场动画
				// The asset branch always opens the same file, whatever filename holds.
				AssetFileDescriptor assetFileDesc = GameContext.CONTEXT.getAssets().openFd("Sound/sdcg.mp4");
				mMediaPlayer.setDataSource(assetFileDesc.getFileDescriptor(), assetFileDesc.getStartOffset(),
						assetFileDesc.getLength());
				assetFileDesc.close();
			}
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
		
		/** 延迟等待可以点击过场动画退出 */
		GameContext.HANDLER.postDelayed(new Runnable() {
			public void run() {
				// Runs 3000 ms after start through GameContext.HANDLER.
				CAN_QUIT = true;
			}
		}, 3000);
	}
	
	public void playMedia() {
		Game3dMusic.pauseBackgroundMusic();
		// The video surface is placed above other surfaces, such as the GL view.
		GameContext.VIDEO_VIEW.setZOrderOnTop(true);
		ViewGroup parent = (ViewGroup) GameContext.VIDEO_VIEW.getParent();
		// The view is detached from any parent first, because a view cannot be added while it
		// already has one.
		if (parent != null) {
			parent.removeView(GameContext.VIDEO_VIEW);
		}
		GameContext.CONTEXT.addContentView(GameContext.VIDEO_VIEW, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}
	
	public void removeMedia() {
		if (GameContext.VIDEO_VIEW == null) {
			// With no video view, only the player is stopped and released.
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
		} else {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			ViewGroup parent = (ViewGroup) GameContext.VIDEO_VIEW.getParent();
			// The view must still be attached here, or getParent returns null.
			parent.removeView(GameContext.VIDEO_VIEW);
			GameContext.VIDEO_VIEW = null;
		}
	}
}
