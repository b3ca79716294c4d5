package shell.game3d.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * 游戏视图：GL 渲染与触屏输入，触屏事件在 GL 线程交给 Game3dRenderer
 */
public class Game3dGLSurfaceView extends GLSurfaceView {
	private final Game3dRenderer mRenderer;

	public Game3dGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setFocusableInTouchMode(true);
		mRenderer = new Game3dRenderer();
		setRenderer(mRenderer);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void handleOnPause() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
	}

	public void handleOnResume() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					mRenderer.handleActionDown(id, x, y);
					break;
				case MotionEvent.ACTION_MOVE:
					mRenderer.handleActionMove(id, x, y);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mRenderer.handleActionUp(id, x, y);
					break;
				case MotionEvent.ACTION_CANCEL:
					mRenderer.handleActionCancel(id, x, y);
					break;
				default:
					break;
				}
			}
		});
		return true;
	}
}
