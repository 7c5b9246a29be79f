/*
 * Lays out a grid of slots for popping images and scales those images to fit it. `initialize`
 * decodes one sample image and derives a scale factor that fits four copies across the screen
 * width. It then builds shuffled lists of column x offsets and vertically centred row y offsets.
 * `initialize` must run before anything else is called: until then the point lists are null and
 * `scalingRatio` is 0. `getRandomColumnX` and `getRandomRowY` step through those shuffled lists in
 * a repeating cycle, and `loadBitmap` scales any image by the same factor.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import au.com.veltelor.android.babygames.bubblepop.domain.PoppingImage;

import java.util.Collections;
import java.util.LinkedList;

public class BitmapScalingCalculator {

	private final int widthOfScreen;
	private final int heightOfScreen;	
	private final Context context;

	private LinkedList<Integer> rowYPoints;
	private float heightOfEachRow;
	private float countOfRows;
		
	private final static int COLUMNS = 4;
	private LinkedList<Integer> columnXPoints;
	private float widthOfEachColumn;
	private float scalingRatio;
	
	public BitmapScalingCalculator(final Context context, final int widthOfScreen, final int heightOfScreen) {
		this.context = context;
		this.widthOfScreen = widthOfScreen;
		this.heightOfScreen = heightOfScreen;
	}
	
	public void initialize() {
		final Bitmap sampleBitmap = BitmapFactory.decodeResource(context.getResources(), PoppingImage.getSampleImageResourceId());
		final int originalWidth = sampleBitmap.getWidth();
		final int originalHeight = sampleBitmap.getHeight();

		final float totalWidthOfColumns = originalWidth * COLUMNS;
		// The int width divided by a float gives float division. For example, a 200 px wide sample
		// on a 1080 px screen gives a total of 800, a ratio of 1.35, columns 270 px wide, and
		// start offsets 0, 270, 540 and 810.
		this.scalingRatio = widthOfScreen / totalWidthOfColumns;

		this.widthOfEachColumn = scalingRatio * originalWidth;
		this.heightOfEachRow = scalingRatio * originalHeight;
		
		columnXPoints = new LinkedList<Integer>();
		for (int column = 0; column < COLUMNS; column++) {
			final int startXOfColumn = (int) (widthOfEachColumn * column);
			columnXPoints.add(startXOfColumn);
		}		
		Collections.shuffle(columnXPoints);
		
		// The row count stays fractional. For example, a 1920 px screen with 270 px rows gives
		// 7.11, which drops to 6.11. The total row height is then 1650 and the buffer is (1920 -
		// 1650) / 2 = 135. The loop runs while row < 6.11, so it produces seven rows, 0 through 6,
		// starting at 135, 405, … 1755. If the screen is shorter than two rows, the count is at
		// most 0 and the list stays empty.
		this.countOfRows = heightOfScreen / heightOfEachRow;
		countOfRows = countOfRows - 1;  // leave one row out of the usable rows
		final float totalHeightOfRows = countOfRows * heightOfEachRow;
		
		final int topAndBottomBuffer = (int) ((heightOfScreen - totalHeightOfRows) / 2f);
		rowYPoints = new LinkedList<Integer>();
		for (int row = 0; row < countOfRows; row++) {			
			final int startYOfRow = (int) (heightOfEachRow * row) + topAndBottomBuffer;
			rowYPoints.add(startYOfRow);
		}		
		Collections.shuffle(rowYPoints);
		
		// Only the sample's dimensions were needed, so its pixels are released at once.
		sampleBitmap.recycle();
	}
	
	/**
	 * Moves the head to the tail, so the same shuffled order of four x values repeats every four
	 * calls. The lock keeps concurrent callers from taking the same step. An empty list makes
	 * `removeFirst` throw `NoSuchElementException`.
	 */
	public int getRandomColumnX() {
		synchronized(this) {
			final Integer startX = columnXPoints.removeFirst();
			columnXPoints.addLast(startX);

			return startX;
		}
	}
	
	public int getRandomRowY() {
		synchronized(this) {
			final Integer startY = rowYPoints.removeFirst();
			rowYPoints.addLast(startY);

			return startY;
		}
	}
	
	/**
	 * Decodes the image at full size and truncates each scaled dimension: 200×180 at 1.35 becomes
	 * 270×243. Passing `false` disables filtering while scaling.
	 */
	public Bitmap loadBitmap(final int imageResourceId) {
		final Bitmap originalBitmap = BitmapFactory.decodeResource(context.getResources(), imageResourceId);
		
		final int originalWidth = originalBitmap.getWidth();
		final int originalHeight = originalBitmap.getHeight();
		
		final int newWidth = (int) (originalWidth * scalingRatio);
		final int newHeight = (int) (originalHeight * scalingRatio);

		return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
	}
}
