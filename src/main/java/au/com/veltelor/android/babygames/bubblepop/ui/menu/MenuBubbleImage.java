/*
 * Animates one semi-transparent white circle that rises from the bottom of the screen while
 * swaying sideways, with its position worked out only from the time elapsed since
 * startTimeInMillis. Each instance picks a random rise duration when it is built. draw recomputes
 * x and y from the current time and paints the circle, and isActive turns false once the rise
 * duration has passed so callers can drop the bubble.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.menu;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

public class MenuBubbleImage {

	private static final float BUBBLE_SIZE_FACTOR = 1.2f;

	private static final float DURATION_TO_FULLY_RISE_IN_MILLIS = 5000f;

	/**
	 * A random extra of up to this many ms is added to the base duration, so each bubble takes
	 * between 5000 and 20000 ms to rise.
	 */
	private static final float DURATION_TO_FULLY_RISE_IN_MILLIS_VARIATION = 15000f;

	private static final float DURATION_TO_MOVE_SIDE_WAYS = 3000f;

	private int x;

	private int y;

	private final int startX;

	private final int totalDistanceToRise;

	private final int bitmapWidth;

	private final int bitmapHeight;

	private final int startY;

	private final int halfBitmapWidth;

	private final int halfBitmapHeight;

	private final int distanceToWiggleSideways;

	private long durationIntoRise;

	private final Paint imagePaint;

	private GeneralListener onDisappearListener;

	private final long startTimeInMillis;

	private final float durationToRiseInMillisWithVariation;

	private final Paint bubblePaint;

	private final int heightOfScreen;

	public MenuBubbleImage(int startX, int heightOfScreen, int heightOfBubble,
			GeneralListener onDisappearListener, long startTimeInMillis) {
		this.heightOfScreen = heightOfScreen;
		float variation = (float) (DURATION_TO_FULLY_RISE_IN_MILLIS_VARIATION * Math.random());
		this.durationToRiseInMillisWithVariation = DURATION_TO_FULLY_RISE_IN_MILLIS + variation;
		this.onDisappearListener = onDisappearListener;
		this.startTimeInMillis = startTimeInMillis;
		this.startX = startX;
		this.startY = heightOfScreen;
		// The bubble travels three bubble heights past the screen height so it is well above the
		// top before it goes inactive. For example, a screen height of 800 and a bubble height of
		// 60 give 980 px.
		this.totalDistanceToRise = heightOfScreen + heightOfBubble * 3;
		this.bitmapWidth = heightOfBubble;
		this.bitmapHeight = heightOfBubble;
		this.halfBitmapWidth = bitmapWidth / 2;
		this.halfBitmapHeight = bitmapHeight / 2;
		this.x = startX;
		this.imagePaint = new Paint();
		imagePaint.setAntiAlias(true);
		// Sideways sway is three quarters of the bubble width, so a width of 60 gives 45 px.
		this.distanceToWiggleSideways = (int) (bitmapWidth * 0.75);

		this.bubblePaint = new Paint();
		bubblePaint.setAntiAlias(true);
		bubblePaint.setColor(Color.WHITE);
		// Alpha 150 out of 255 makes the circle partly see-through.
		bubblePaint.setAlpha(150);
	}

	public void draw(Canvas canvas) {

		long now = System.currentTimeMillis();
		this.durationIntoRise = now - startTimeInMillis;

		// move up with an amount depending on the time into the rise
		float percentageIntoRise = durationIntoRise / durationToRiseInMillisWithVariation;
		float distanceFromStartY = totalDistanceToRise * percentageIntoRise;

		// move side ways with an offset that changes each duration into side ways

		float percentageIntoSideWays = (durationIntoRise % DURATION_TO_MOVE_SIDE_WAYS) / DURATION_TO_MOVE_SIDE_WAYS;
		int maxXWigglePosition = startX + distanceToWiggleSideways;
		if (percentageIntoSideWays < 0.5f) {
			// heading forward
			int distanceToMoveForward = (int) (distanceToWiggleSideways * percentageIntoSideWays * 2);
			x = startX + distanceToMoveForward;
		} else if (percentageIntoSideWays > 0.5f) {
			// return
			float percentageIntoReturn = percentageIntoSideWays - 0.5f;
			int distanceIntoReturn = (int) (distanceToWiggleSideways * percentageIntoReturn * 2);
			x = maxXWigglePosition - distanceIntoReturn;
		} else {
			// simply at maxXWigglePosition
			x = maxXWigglePosition;
		}

		// Canvas y grows downward, so y shrinks as the bubble rises and goes below zero near the
		// end.
		y = (int)(startY - distanceFromStartY);
		
		// The circle is centred at the scaled half size with radius 1.2 × half the width; a width
		// of 60 gives a radius of 36.
		int cx = (int) (x + halfBitmapWidth * BUBBLE_SIZE_FACTOR);
		int cy = (int) (y + halfBitmapHeight * BUBBLE_SIZE_FACTOR);
		canvas.drawCircle(cx, cy, halfBitmapWidth * BUBBLE_SIZE_FACTOR, bubblePaint);

	}

	private int getBubbleHeight() {
		return (int) (bitmapHeight * BUBBLE_SIZE_FACTOR);
	}

	private int getBubbleWidth() {
		return (int) (bitmapWidth * BUBBLE_SIZE_FACTOR);
	}

	public boolean isActive() {
		// Works out elapsed time itself instead of reading the field that draw sets, so it gives
		// the right answer even before the first draw.
		long now = System.currentTimeMillis();
		long durationIntoRise = now - startTimeInMillis;
		boolean isFullyRisen = durationIntoRise >= durationToRiseInMillisWithVariation;
		return !isFullyRisen;
	}

}
