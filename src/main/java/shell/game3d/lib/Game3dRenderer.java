/*
 * Drives the native game engine from the GL thread and paces its frames. onSurfaceCreated resets
 * the frame baseline and starts, only once, a background thread that records the wall-clock gap
 * between its passes. While CAN_INIT_GAME is set, onDrawFrame initialises the engine, does
 * one-time setup and clears the flag. After that, each frame hands any pending C2Java result to
 * the engine, ticks it while PLAYING, takes a screenshot if one was asked for, sleeps to hold the
 * frame rate at sAnimationInterval, and asks for the next frame. Touch, pause, resume and text
 * input are passed straight to native calls.
 */
package shell.game3d.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.C2Java;
import shell.jni.Java2C;
import shell.support.AppUtil;

/**
 * Render the screen of game.
 */
public class Game3dRenderer implements GLSurfaceView.Renderer {
    /**
     * Nanoseconds in a second; setAnimationInterval uses it to turn seconds into nanoseconds.
     */
    public static final long NANOSECONDSPERSECOND 		= 1000000000L;
	/**
	 * onDrawFrame divides by this to turn its nanosecond shortfall into milliseconds for
	 * Thread.sleep.
	 */
	public static final long NANOSECONDSPERMILLISECOND 	= 1000000;
	/**
	 * System.nanoTime() at the start of the previous frame; onDrawFrame measures each frame's
	 * interval from it.
	 */
	private long 			 mLastTickInNanoSeconds;
	/**
	 * Wall-clock milliseconds of the previous guard pass; onSurfaceCreated writes it and so does
	 * the guard thread.
	 */
	private long 			 guardStartTime;
	/**
	 * Set by the first TimePross call so that later surface creations do not start a second
	 * thread.
	 */
	private boolean			 guardStarted;
	private int[] bitmapBuffer;
    private IntBuffer intBuffer;
    /**
     * Saved by onSurfaceChanged; screenshot reads a region of exactly mOutputWidth ×
     * mOutputHeight.
     */
    private int mOutputWidth;
    private int mOutputHeight;

	private int					mScreenWidth;
	private int					mScreenHeight;
	
	/**
	 * Default frame time in nanoseconds: 33,333,333 ns is about 1/30 s, which caps the loop near
	 * 30 frames per second.
	 */
	public static long sAnimationInterval 	 	= 33333333L;

	public static void setAnimationInterval(double pAnimationInterval) {
		// The cast truncates, so 1/60.0 s gives 16,666,666.7 ns, which is stored as 16,666,666.
		Game3dRenderer.sAnimationInterval = (long) (pAnimationInterval * Game3dRenderer.NANOSECONDSPERSECOND);
	}

	public void setScreenWidthAndHeight(int pSurfaceWidth, int pSurfaceHeight) {
		this.mScreenWidth  = pSurfaceWidth;
		this.mScreenHeight = pSurfaceHeight;
	}
	@Override
	public void onSurfaceCreated(GL10 pGL10, EGLConfig pEGLConfig) {
		// Starts the baseline at surface creation, so the first frame's interval counts from here.
		this.mLastTickInNanoSeconds = System.nanoTime();
		this.guardStartTime = System.currentTimeMillis();
		TimePross();
	}
	
	/**
	 * The first call starts a thread that loops forever; a recreated surface keeps it. Every
	 * INTERVAL_MAX ms it stores in INTERVAL the milliseconds since its previous pass, or
	 * INTERVAL_MAX right after a resume.
	 */
	public void TimePross(){
		if (guardStarted) {
			return;
		}
		guardStarted = true;
		new Thread(new Runnable() {
			public void run() {
				while (true) {
                    try {
                    long now = System.currentTimeMillis();
						// A resume flag makes this pass report INTERVAL_MAX instead of the
						// measured gap. Clearing the flag lets the next pass measure normally
						// again.
						if (GameContext.GUARD_STATUS_ON_RESUME) {
							INTERVAL = INTERVAL_MAX;
							GameContext.GUARD_STATUS_ON_RESUME = false;
						} else {
							INTERVAL = now - guardStartTime;
						}

						// The next pass measures from this moment, replacing the value
						// onSurfaceCreated set.
						guardStartTime = now;

						Thread.sleep(INTERVAL_MAX);
					
                    } catch (Throwable e) {
                        // Any Throwable, an interrupted sleep included, is printed and the loop
                        // keeps going, so the thread never ends.
                        e.printStackTrace();
                    } 
                }
			}
		}).start();
	}

	@Override
	public void onSurfaceChanged(GL10 pGL10, int pWidth, int pHeight) {
        // The viewport covers the whole surface, and its size is kept for screenshot's
        // glReadPixels.
        GLES20.glViewport(0, 0, pWidth, pHeight);
        mOutputWidth = pWidth;
        mOutputHeight = pHeight;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long nowInNanoSeconds = System.nanoTime();
        // Nanoseconds since the previous frame started; the frame cap below compares this with
        // sAnimationInterval.
        long interval 		  = nowInNanoSeconds - mLastTickInNanoSeconds; 
		
        // first be init
		if (GameContext.CAN_INIT_GAME) {
			// One-time engine start on the GL thread, given the resource directory, the project
			// file path and the window size.
			Java2C.initGame(GameContext.PATH_SDCARD_RES, GameContext.PATH_SDCARD_RES + "lord.project", 
					GameContext.PATH_SDCARD_RES, GameContext.WIDTH, GameContext.HEIGHT, GameContext.CONTEXT.getAssets());
			
			// remove loading view.
			GameContext.HANDLER.post(new Runnable() {
				@Override
				public void run() {
					// Runs later through GameContext.HANDLER, not on the GL thread. Nulling the
					// view reference lets the loading view be collected.
					GameManager.getInstance().removeWelcomLayout();
					// GC.
					GameContext.WELCOM_AND_LOADING_VIEW = null;
				}
			});
			GameContext.GAME_LOGIN = true;
			// CHANNEL_BI_KEY must not be null here; the channel goes to native code only when the
			// key is non-empty.
			if(!GameContext.CHANNEL_BI_KEY.isEmpty()) {
				Java2C.setPlatformChannel(GameContext.CHANNEL_BI_KEY);
			}
			Java2C.resetWindow(GameContext.WIDTH, GameContext.HEIGHT); 
			// 引擎初始化后显示更新公告
			GameManager.getInstance().checkAnnouncement();
			// status control.
			GameContext.GAME_STATUS.changeStage(GameContext.ONGOING);
			// Registered once, inside the init branch. Each battery broadcast stores its "level"
			// extra, or 0 if the extra is missing.
			GameContext.CONTEXT.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        GameContext.BATTERY_LEVEL = intent.getIntExtra("level", 0);
					}
				}
			}, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Clearing the flag keeps this block from running again. The render request asks for
			// the next frame so the loop goes on.
			GameContext.CAN_INIT_GAME = false;
			GameManager.getInstance().mGLSurfaceView.requestRender();
		} else {
			
			if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
				// A waiting result goes to the engine first; only then are the flag cleared and
				// lockThread released.
				if(C2Java.GetBackResultSuf()) {
					Java2C.SendEventFireLuaEx(C2Java.GetBackResult());
					C2Java.SetBackResultSuf(false);
					C2Java.lockThread = false;
				}
				Java2C.tick();
			}
			// The flag is cleared before capturing, so one request gives exactly one screenshot.
			if (GameContext.IS_TAKEPIC) {
				GameContext.IS_TAKEPIC = false;
				screenshot(gl);
			}
			
			// through logic of frame control.
			if (interval < Game3dRenderer.sAnimationInterval) {
				try {
					Thread.sleep((Game3dRenderer.sAnimationInterval - interval)/Game3dRenderer.NANOSECONDSPERMILLISECOND);
				} catch (Exception e) {
				}
			}
			// tick
			mLastTickInNanoSeconds = nowInNanoSeconds;
			// Without CAN_RENDER_FRAME no next frame is requested from here.
			if (GameContext.CAN_RENDER_FRAME) {
				GameManager.getInstance().mGLSurfaceView.requestRender();
			}
		}
	}

	/**
	 * Capture the current frame and save it as an image.
	 */
	private void screenshot(GL10 gl) {
		// A new array on each call, one int per RGBA pixel of the current output size.
		bitmapBuffer = new int[mOutputWidth * mOutputHeight];
        intBuffer = IntBuffer.wrap(bitmapBuffer);
        ((Buffer) intBuffer).position(0);

        // Must run on the GL thread while the context is current. GL returns rows starting from
        // the bottom of the frame.
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

        // The copy thread keeps this frame's pixels and size, whatever a later frame sets.
        final int[] pixels = bitmapBuffer;
        final int width = mOutputWidth;
        final int height = mOutputHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reverse position of pixel data after read pixel from frame buffer.
                int[] lineBuffer = new int[width * height];
                // The rows are written in reverse to flip the image upright. With height 3, i=0
                // copies source row 2, i=1 copies row 1 and i=2 copies row 0.
                IntBuffer lineBuf = IntBuffer.wrap(lineBuffer);
                ((Buffer) lineBuf).position(0);
                for (int i = 0; i < height; ++i) {
                    int offset1 = (height - i - 1) * width;
                    lineBuf.put(pixels, offset1, width);
                    ((Buffer) lineBuf).position((i + 1) * width);
                }
                ((Buffer) lineBuf).position(0);

                // ARGB_8888 uses 4 bytes per pixel, which matches one int per pixel in the buffer,
                // so the sizes line up for copyPixelsFromBuffer.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(lineBuf);
                // save bitmap
                final String imageName = "Image_" + System.currentTimeMillis() + ".png";
                String path = GameContext.PATH_SDCARD_RES + "screenshot";
                final String imagePath = path + File.separator + imageName;
                AppUtil.saveBitmap(GameContext.CONTEXT, bitmap, path, imageName);
                
				// send to lua.
				GameManager.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						// The saved path goes back to the engine on the GL thread, where the other
						// Java2C calls in this class are made.
						Java2C.setScreenShotLink(GameContext.SCREEN_TYPE, imagePath);
					}
				});
            }
        }).start();
	}
	
	/**
	 * Coordinates are truncated to int before going to native code, so 12.9 becomes 12.
	 */
	public void handleActionDown(int index, float x, float y) {
		Java2C.touchBegin(index, (int)x, (int)y);
	}
	
	public void handleActionUp(int index, float x, float y) {
		Java2C.touchEnd(index, (int)x, (int)y);
	}
	/**
	 * A cancelled touch is reported to the engine as a touch end.
	 */
	public void handleActionCancel(int index, float x, float y) {
		Java2C.touchEnd(index, (int)x, (int)y);
	}
	
	public void handleActionMove(int index, float x, float y) {
		Java2C.touchMove(index, (int)x, (int)y);
	}

    /**
     * Key presses are ignored here.
     */
    public void handleKeyDown(int keyCode) {
    }
    
    /**
     * The engine hears about pause and resume only while it is in PLAYING.
     */
    public void handleOnPause() {
		if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
			Java2C.onGamePause();
		}
    }

    public void handleOnResume() {
		if (GameManager.onGoing(GameManager.GameStatus.PLAYING)) {
		   Java2C.onGameResume();
	   }
    }
    
    public void handleInsertText(String pText) {
		nativeInsertText(pText);
	}
	
	/**
	 * Implemented in the native library; the text-input handlers simply forward to these.
	 */
	private static native void nativeInsertText(String pText);
	
	public void handleDeleteBackward() {
		nativeDeleteBackward();
	}

	private static native void nativeDeleteBackward();

	private static native String nativeGetContentText();

	public String getContentText() {
		return nativeGetContentText();
	}

	public static long	timeStart	= 0;
	public static long	timeend			= 0;
	/** Milliseconds elapsed between the last two guard ticks. */
	public static long	INTERVAL 		=0;
	/**
	 * Milliseconds; the guard thread sleeps this long per pass and reports it as INTERVAL right
	 * after a resume.
	 */
	public static final long INTERVAL_MAX = 1000;
}
