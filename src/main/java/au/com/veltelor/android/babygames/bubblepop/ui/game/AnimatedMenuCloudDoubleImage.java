/*
 * Draws a pair of stacked, overlapping rounded clouds that are painted once into a single bitmap
 * and swayed sideways over time. The constructor works out the geometry, picks a random cycle
 * length between 14 and 20 seconds and paints both clouds into the bitmap. reCalculate moves the
 * base position by a scroll distance. draw takes the time elapsed since construction, turns it
 * into an eased sideways offset and draws the bitmap at alpha 55 out of 255.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class AnimatedMenuCloudDoubleImage
{
	private static final int ALPHA = 55;
	private static final float BASE_DURATION_OF_MOVEMENT = 14000f;
	private static final float VARIABLE_DURATION_OF_MOVEMENT = 6000f;

	private final int bottomY;
	private final int heightOfOneCloud;
	private final int widthOfShorterCloud;
	private final int widthOfLongerCloud;

	private final int originalStartX;
	private int leftX;
	private int rightX;
	private final int radiusOfRoundedCloud;
	private final int bottomOfTopCloud;
	private final int topOfTopCloud;
	private final int heightOfTwoClouds;
	private Bitmap twoCloudsInOne;
	private final long startTimeInMillis;
	private final double durationOfThisMovement;
	private final double widthOfAdjustmentMovement;

	public AnimatedMenuCloudDoubleImage(int bottomY, int heightOfOneCloud,
	                                    int widthOfShorterCloud, int originalStartX)

	{
		this.bottomY = bottomY;
		this.heightOfOneCloud = heightOfOneCloud;
		this.widthOfShorterCloud = widthOfShorterCloud;
		// The longer cloud is 1.8 times the shorter; for example, 100 becomes 180, which is also
		// the bitmap width.
		widthOfLongerCloud = (int) (this.widthOfShorterCloud * 1.8);

		this.originalStartX = originalStartX;
		leftX = originalStartX;
		rightX = leftX + widthOfLongerCloud;

		radiusOfRoundedCloud = widthOfLongerCloud / 2;
		// The top cloud's bottom sits 0.7 of a cloud height above bottomY, so the two clouds
		// overlap by 0.3 of a height. For example, height 50 and bottomY 300 give a bottom of 265,
		// a top of 215 and a bitmap 85 tall.
		bottomOfTopCloud = (int) (bottomY - heightOfOneCloud * .7);
		topOfTopCloud = bottomOfTopCloud - heightOfOneCloud;

		heightOfTwoClouds = bottomY - topOfTopCloud;
		twoCloudsInOne = Bitmap.createBitmap(widthOfLongerCloud, heightOfTwoClouds, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(twoCloudsInOne);
		startTimeInMillis = System.currentTimeMillis();
		durationOfThisMovement = BASE_DURATION_OF_MOVEMENT + Math.random() * VARIABLE_DURATION_OF_MOVEMENT;
		// The sway amplitude is 30% of the longer width, for example 54 px for a width of 180.
		widthOfAdjustmentMovement = widthOfLongerCloud * .3;

		drawTopShorterCloud(c);
		drawBottomLongerCloud(c);
	}

	/**
	 * Sets leftX from the original start rather than the current position, so repeated calls do
	 * not add up; for example, a start of 400 moved by 150 gives 250.
	 */
	public void reCalculate(int distanceMoved)
	{
		leftX = originalStartX - distanceMoved;
		rightX = leftX + widthOfLongerCloud;
	}

	public void draw(Canvas canvas)
	{
		long now = System.currentTimeMillis();
		long durationIntoLife = now - startTimeInMillis;
		// The elapsed time is wrapped into one cycle. The first half eases the offset from 0 up to
		// the amplitude and the second half eases it back to 0, so the cloud is at leftX at the
		// start and end of each cycle. For example, with a 16000 ms cycle, 12000 ms elapsed is
		// 4000 ms into the return half; the interpolation gives 0.5 there, so the offset is 54 -
		// 27 = 27.
		float durationIntoCycle = (float) (durationIntoLife % durationOfThisMovement);
		int halfCycle = (int) (durationOfThisMovement / 2);

		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		int adjustmentDistance;
		if (durationIntoCycle < halfCycle)
		{
			// moving along
			float percentageIntoThisMovement = durationIntoCycle / halfCycle;
			percentageIntoThisMovement = interpolator.getInterpolation(percentageIntoThisMovement);
			float distanceOfSidewaysTravel = (float) (percentageIntoThisMovement * widthOfAdjustmentMovement);
			adjustmentDistance = (int) distanceOfSidewaysTravel;
		}
		else
		{
			// moving back
			int durationIntoReturningCycle = (int) (durationIntoCycle - halfCycle);
			float percentageIntoDownwardMovement = (float) durationIntoReturningCycle / halfCycle;
			percentageIntoDownwardMovement = interpolator.getInterpolation(percentageIntoDownwardMovement);
			float distanceOfSidewaysTravel = (float) (percentageIntoDownwardMovement * widthOfAdjustmentMovement);
			adjustmentDistance = (int) (widthOfAdjustmentMovement - distanceOfSidewaysTravel);
		}

		Paint twoCloudPaint = new Paint();
		twoCloudPaint.setAlpha(ALPHA);

		// topOfTopCloud is the bitmap's top edge, because the bitmap spans from there down to
		// bottomY; only the x position moves.
		canvas.drawBitmap(twoCloudsInOne, leftX + adjustmentDistance, topOfTopCloud, twoCloudPaint);
	}

	private void drawTopShorterCloud(Canvas canvas)
	{
		Paint cloudPaint = createCloudPaint();

		// Coordinates here are relative to the bitmap. The shorter cloud is inset 15% of the
		// longer width from the right: with a width of 180 the inset is 27, so the cloud runs from
		// 53 to 153 for a shorter width of 100. The same 0.7 overlap is then measured up from the
		// bitmap's bottom.
		int indentationFromRight = (int) (widthOfLongerCloud * .15);
		int rightXOfShorterCloud = widthOfLongerCloud - indentationFromRight;
		int leftXOfShorterCloud = rightXOfShorterCloud - widthOfShorterCloud;
		int thisBottomOfTopCloud = (int) (heightOfTwoClouds - heightOfOneCloud * .7);
		int thisTopOfTopCloud = thisBottomOfTopCloud - heightOfOneCloud;
		RectF rectF = new RectF(leftXOfShorterCloud, thisTopOfTopCloud,
				rightXOfShorterCloud, thisBottomOfTopCloud);

		canvas.drawRoundRect(rectF, radiusOfRoundedCloud, radiusOfRoundedCloud, cloudPaint);
	}

	private void drawBottomLongerCloud(Canvas canvas)
	{
		Paint cloudPaint = createCloudPaint();

		// The longer cloud fills the full bitmap width across the bottom strip, one cloud height
		// tall.
		int topY = heightOfTwoClouds - heightOfOneCloud;
		RectF rectF = new RectF(0, topY,
				widthOfLongerCloud, heightOfTwoClouds);

		canvas.drawRoundRect(rectF, radiusOfRoundedCloud, radiusOfRoundedCloud, cloudPaint);
	}

	private Paint createCloudPaint()
	{
		Paint cloudPaint = new Paint();
		cloudPaint.setColor(Color.WHITE);
		cloudPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		cloudPaint.setAntiAlias(true);
		return cloudPaint;
	}
}
