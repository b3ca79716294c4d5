/*
 * Plays one video from the app assets full-screen over an activity, then hands control back to the
 * loading view. The constructor adds a SurfaceView on top of the content, and the player is loaded
 * and started once that view's surface exists. onCompletion runs at the end of playback or after
 * any setup error. It releases the player, removes the view and calls normalprocess.
 */
package shell.support;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import shell.gamelib.GameContext;

public class MediaOperate implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{

	private String mediaName;
	private Activity context;
	private MediaPlayer mediaPlayer;
	private SurfaceView surfaceView;
	
	public MediaOperate(Activity context, String mediaName)
	{
		this.context = context;
		this.mediaName = mediaName;
		mediaPlayer = new MediaPlayer();
		surfaceView = new SurfaceView(this.context);
		
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer
            .setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
		
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback( new SurfaceHolder.Callback(){

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				// Playback can only begin here, once the surface exists. The asset descriptor
				// carries an offset and length because the asset is read from inside the package
				// file.
				try
				{
                    AssetFileDescriptor fd = MediaOperate.this.context.getAssets().openFd(MediaOperate.this.mediaName);
                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    fd.close();
                    mediaPlayer.setLooping(false);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setDisplay(holder);
				} catch (Exception e)
				{
					// Log.e does not accept a null message, so an exception without one is logged
					// as an empty string.
					String str = e.getMessage();
					if( null == str ){ str = ""; }
					Log.e(MediaOperate.this.getClass().getName(), str);
					// Nothing plays: finish as at the end of the video, so loading continues.
					onCompletion(mediaPlayer);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
			}
		});
		// Draws the video surface above the activity window so it covers the views already added.
		surfaceView.setZOrderOnTop(true);
		this.context.addContentView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
	}
	/**
	 * Reached once per instance, from the player or from the failure path. release leaves the
	 * player unusable, and surfaceView must still have a parent for removeView to work.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
        mp.release();
        ViewGroup vg = (ViewGroup) surfaceView.getParent();
        vg.removeView(surfaceView);
        GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent)
	{
		
	}
}
