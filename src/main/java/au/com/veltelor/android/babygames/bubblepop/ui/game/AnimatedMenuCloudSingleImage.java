/*
 * Draws one white rounded rectangle at low alpha that sways right by up to its own width and back
 * again. The motion is eased and the cycle length is chosen at random between 14 and 20 seconds.
 * The geometry is fixed in the constructor, and draw builds the shape again on every call from the
 * time elapsed since construction.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimatedMenuCloudSingleImage
{
	private static final int ALPHA = 55;
	private static final float BASE_DURATION_OF_MOVEMENT = 14000;
	private static final float VARIABLE_DURATION_OF_MOVEMENT = 6000;

	private final int bottomY;
	private final int heightOfImage;
	private final int widthOfImage;

	private final int originalStartX;
	private int leftX;
	private int rightX;
	private final int topY;
	private final int radiusOfRoundedCloud;
	private final int midY;
	private int midX;
	private final long startTimeInMillis;
	private final double durationOfThisMovement;

	public AnimatedMenuCloudSingleImage(int bottomY, int heightOfImage,
	                                    int widthOfImage, int originalStartX)
	{
		this.bottomY = bottomY;
		this.heightOfImage = heightOfImage;
		this.widthOfImage = widthOfImage;

		this.originalStartX = originalStartX;
		leftX = originalStartX;

		// Vertical bounds are measured up from bottomY; for example, bottomY 300 and height 60
		// give topY 240 and midY 270.
		this.topY = this.bottomY - heightOfImage;
		int halfHeightOfImage = heightOfImage / 2;
		midY = this.bottomY - halfHeightOfImage;
		radiusOfRoundedCloud = halfHeightOfImage;

		startTimeInMillis = System.currentTimeMillis();
		durationOfThisMovement = BASE_DURATION_OF_MOVEMENT + Math.random() * VARIABLE_DURATION_OF_MOVEMENT;

		rightX = leftX + widthOfImage;
		int halfWidth = widthOfImage / 2;
		midX = leftX + halfWidth;
	}

	public void draw(Canvas canvas)
	{
		long now = System.currentTimeMillis();
		long durationIntoLife = now - startTimeInMillis;
		// Same cycle as the double cloud, but the amplitude is the full widthOfImage. For example,
		// with width 120 and an 18000 ms cycle, 4500 ms into the forward half interpolates to 0.5,
		// giving an offset of 60.
		float durationIntoCycle = (float) (durationIntoLife % durationOfThisMovement);
		int halfCycle = (int) (durationOfThisMovement / 2);

		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		int adjustmentDistance;
		if (durationIntoCycle < halfCycle)
		{
			// moving along
			float percentageIntoThisMovement = durationIntoCycle / halfCycle;
			percentageIntoThisMovement = interpolator.getInterpolation(percentageIntoThisMovement);
			float distanceOfSidewaysTravel = percentageIntoThisMovement * widthOfImage;
			adjustmentDistance = (int) distanceOfSidewaysTravel;
		}
		else
		{
			// moving back
			int durationIntoReturningCycle = (int) (durationIntoCycle - halfCycle);
			float percentageIntoDownwardMovement = (float) durationIntoReturningCycle / halfCycle;
			percentageIntoDownwardMovement = interpolator.getInterpolation(percentageIntoDownwardMovement);
			float distanceOfSidewaysTravel = percentageIntoDownwardMovement * widthOfImage;
			adjustmentDistance = (int) (widthOfImage - distanceOfSidewaysTravel);
		}

		Paint cloudPaint = createCloudPaint();

		// leftX and rightX are set only in the constructor, so the rectangle keeps the image width
		// and only the offset moves it.
		RectF rectF = new RectF(leftX + adjustmentDistance, topY,
				rightX + adjustmentDistance, bottomY);

		int halfWidthOfImage = widthOfImage / 2;
		// Both corner radii are half the image width.
		canvas.drawRoundRect(rectF, halfWidthOfImage, halfWidthOfImage, cloudPaint);
	}

	private Paint createCloudPaint()
	{
		Paint cloudPaint = new Paint();
		cloudPaint.setColor(Color.WHITE);
		cloudPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cloudPaint.setAntiAlias(true);
		// Alpha is set after the colour because setColor replaces the paint's alpha with the
		// colour's own, and WHITE is opaque.
		cloudPaint.setAlpha(ALPHA);
		return cloudPaint;
	}
}
