package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import au.com.veltelor.android.babygames.bubblepop.utils.ThreadUtils;

/**
 * The drawing loop of the play area: while running, each frame is drawn on the holder's canvas and
 * posted, about 30 frames a second.
 */
public class GameThread extends Thread {

	/**
	 * 33 ms is about 30 frames a second, but the sleep comes after drawing, so the real rate is
	 * lower.
	 */
	private static final long FRAME_DURATION_IN_MILLIS = 33;

	private final SurfaceHolder surfaceHolder;
	private PlayArea playArea;
	/**
	 * Volatile so that a stop set from another thread is seen by the loop.
	 */
	private volatile boolean running;

	public GameThread(PlayArea playArea, SurfaceHolder surfaceHolder) {
		this(surfaceHolder);
		this.playArea = playArea;
	}

	/**
	 * Leaves playArea null, so a subclass using this must override isValid and updatePlayArea.
	 */
	protected GameThread(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * False ends the loop after the frame being drawn, so that join returns.
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}

	protected boolean isValid() {
		return playArea.isValid();
	}

	protected void updatePlayArea(Canvas canvas) {
		playArea.updatePlayArea(canvas);
	}

	@Override
	public void run() {
		while (running) {
			if (isValid()) {
				Canvas canvas = surfaceHolder.lockCanvas();
				// lockCanvas gives null while the surface is not ready, and that frame is skipped.
				if (canvas != null) {
					try {
						updatePlayArea(canvas);
					} finally {
						// In finally so that a throwing draw does not leave the surface locked.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			ThreadUtils.sleepSafely(FRAME_DURATION_IN_MILLIS);
		}
	}
}
