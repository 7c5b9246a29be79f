/*
 * Reuses GameThread's frame loop for the menu's background: both hooks that run calls each frame,
 * the validity check and the draw, go to a MenuBackgroundArea.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * The drawing loop of the menu's background, run as the game's.
 */
public class MenuGameThread extends GameThread {

	private final MenuBackgroundArea menuBackgroundArea;

	public MenuGameThread(MenuBackgroundArea menuBackgroundArea, SurfaceHolder surfaceHolder) {
		// The protected constructor leaves GameThread's play area null, and both overrides below
		// keep run from reaching it.
		super(surfaceHolder);
		this.menuBackgroundArea = menuBackgroundArea;
	}

	@Override
	protected boolean isValid() {
		return menuBackgroundArea.isValid();
	}

	@Override
	protected void updatePlayArea(Canvas canvas) {
		menuBackgroundArea.updatePlayArea(canvas);
	}
}
