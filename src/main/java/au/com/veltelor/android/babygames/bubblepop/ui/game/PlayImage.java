package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

public class PlayImage {
	
	private static final float END_TIME_OF_POPPED_DOWN = 1300;
	private static final float END_TIME_OF_POPPED_UP = 500;
	private static final float START_TIME_OF_POPPED_DOWN = 500;
	private static final float START_TIME_OF_POPPED_UP = 0;
	private static final float DURATION_TO_MOVE_SIDE_WAYS = 3000;
	private static final float BUBBLE_SIZE_FACTOR = 1.2f;
	private static final int MAX_ALPHA = 255;
	private static final int MAX_FADE_OUT = 200;
	private static final float POPPED_DURATION_UP = END_TIME_OF_POPPED_UP - START_TIME_OF_POPPED_UP; 
	private static final float POPPED_DURATION_DOWN = END_TIME_OF_POPPED_DOWN - START_TIME_OF_POPPED_DOWN;
	/**
	 * The total distance to animate from start to end
	 */
    private final int totalDistanceToRise;
	private final Paint imagePaint;
	private final Paint bubblePaint;
	private final Bitmap bitmap;
	/**
	 * The starting x position on the screen, will be the left hand side of the bubble
	 */
	private final int startX;
	/**
	 * The starting y position on the screen, will be the bottom of the screen so the image 
	 * starts out of view
	 */
	private final int startY;
	private final int bitmapWidth;
	private final int bitmapHeight;
	private final int halfBitmapWidth;
	private final int halfBitmapHeight;
	private final int distanceToWiggleSideways;
	private final int heightOfScreen;
	/**
	 * The current x position to paint, will be the left hand side of the bubble
	 */
	private int x;
	/**
	 * The current y position to paint, will be the top of the bubble
	 */
	private int y;
	
	private PlayStarsImage playStarsImage;
	private PlayColorfulStarsImage playColorfulStarsImage;
	private boolean popped;
	private int poppedX;
	private int poppedY;
	private long timeOfPoppedInMillis;

	private final long startTimeInMillis;
	private GeneralListener onDisappearListener;
	private GeneralListener onPoppedListener;
	private final float durationToRiseInMillisWithVariation;
	private long durationIntoRise;
	private static final float DURATION_TO_FULLY_RISE_IN_MILLIS = 5000;
	private static final float DURATION_TO_FULLY_RISE_IN_MILLIS_VARIATION = 15000;

	private final int poppedHeightToDrop;
	private final int poppedHeightToRise;
	private final int radiusOfStars;
	private int lastPoppedUpY;

	/**
     * 
     * @param startX
     * @param heightOfScreen the height of the screen, also used as the starting y position
     * @param onDisappearListener the listener that is notified when the object completely disappears.  As this is 
     * used in the game loop, implementations should be quick
     */ 
    public PlayImage(int startX, int heightOfScreen, Bitmap bitmap, GeneralListener onDisappearListener, 
    		GeneralListener onPoppedListener, long startTimeInMillis, int radiusOfStars) {
		super();
		
		this.heightOfScreen = heightOfScreen;
		// Rise time is between 5000 and 20000 ms, so bubbles move at different speeds.
		this.durationToRiseInMillisWithVariation = DURATION_TO_FULLY_RISE_IN_MILLIS + 
				(float)(Math.random() * DURATION_TO_FULLY_RISE_IN_MILLIS_VARIATION);
		this.onPoppedListener = onPoppedListener;
		this.radiusOfStars = radiusOfStars;
		this.popped = false;
		this.onDisappearListener = onDisappearListener;
		this.startTimeInMillis = startTimeInMillis;
		this.startX = startX;
		this.startY = heightOfScreen;
		//Rise until completely above the screen
		this.totalDistanceToRise = (bitmap.getHeight() * 3) + heightOfScreen; 
		
		this.bitmap = bitmap;
		this.bitmapWidth = bitmap.getWidth();
		this.bitmapHeight = bitmap.getHeight();
		this.halfBitmapWidth = this.bitmapWidth / 2;
		this.halfBitmapHeight = this.bitmapHeight / 2;
		this.x = startX;
		
		imagePaint = new Paint();
		imagePaint.setAntiAlias(true);
		
		// The sideways wiggle spans three quarters of the bitmap width, e.g. 75 px for a 100 px
		// bitmap.
		distanceToWiggleSideways = (int)(bitmapWidth * 0.75); 
		
		bubblePaint = new Paint();
		bubblePaint.setAntiAlias(true);
		bubblePaint.setColor(Color.WHITE);
		bubblePaint.setAlpha(150);
		
		this.poppedHeightToRise = (int) (bitmapHeight * 1.5); 
		this.poppedHeightToDrop = heightOfScreen;
	}
    
	public void draw(Canvas canvas) {
    	
    	long now = System.currentTimeMillis();
		
    	//If not popped increment time into rise
		if (!popped) {
			// Frozen once popped so the popped image moves up and down from where it was hit
			// instead of continuing to rise.
			durationIntoRise = now - startTimeInMillis;
		}
		float percentageIntoRise = durationIntoRise / durationToRiseInMillisWithVariation; 
		
		//Convert to distance using total distance
		float distanceFromStartY = totalDistanceToRise * percentageIntoRise;
		
		// Over each 3000 ms cycle x moves right for the first 1500 ms and back for the next 1500
		// ms.
		float percentageIntoSideWays = (durationIntoRise % DURATION_TO_MOVE_SIDE_WAYS) / 
				DURATION_TO_MOVE_SIDE_WAYS;
		int maxXWigglePosition = startX + distanceToWiggleSideways;
		
		if (percentageIntoSideWays < 0.5f) {
			int distanceToMoveForward = (int)(distanceToWiggleSideways * percentageIntoSideWays * 2);
			x = startX + distanceToMoveForward;
		} else if (percentageIntoSideWays > 0.5f) {
			float percentageIntoReturn = percentageIntoSideWays - 0.5f;
			int distanceIntoReturn = (int)(distanceToWiggleSideways * percentageIntoReturn * 2);
			x = maxXWigglePosition - distanceIntoReturn;	
		} else { //exactly 0.5f into side ways
			x = maxXWigglePosition;
		}
		
		y = (int) (startY - distanceFromStartY);
			
		//Centre of the bubble, with the bitmap centered inside it
		int cx = (int)(x + (halfBitmapWidth * BUBBLE_SIZE_FACTOR));
		int cy = (int)(y + (halfBitmapHeight * BUBBLE_SIZE_FACTOR));
		
		int bitmapStartX = cx - halfBitmapWidth;
		int bitmapStartY = cy - halfBitmapHeight;
		
		if (popped) {
			//Paint stars while the splash is active
			if (playColorfulStarsImage.isSplashActive()) {
				playColorfulStarsImage.draw(canvas);
			}
			
			long durationIntoPop = now - timeOfPoppedInMillis;
			// START_TIME_OF_POPPED_UP is 0, so this branch only matters if that constant is
			// raised.
			if (durationIntoPop < START_TIME_OF_POPPED_UP) {
				//Do nothing until we are started
			} else if (durationIntoPop <= END_TIME_OF_POPPED_UP) {
				float percentageInto = (durationIntoPop - START_TIME_OF_POPPED_UP) /
					POPPED_DURATION_UP;
				Interpolator decelerateInterpolator = 
						new DecelerateInterpolator(1.0f);
				percentageInto = decelerateInterpolator.getInterpolation(percentageInto);
				int distanceToRise = (int)(poppedHeightToRise * percentageInto);
				
				bitmapStartY = bitmapStartY - distanceToRise;
				// Remembered so the fall starts from the peak of the upward hop.
				lastPoppedUpY = bitmapStartY;
				
				canvas.drawBitmap(bitmap, bitmapStartX, lastPoppedUpY, imagePaint);
			} else if (durationIntoPop < END_TIME_OF_POPPED_DOWN) {
				// From 500 to 1300 ms after the pop the image falls, accelerating, by up to one
				// screen height while alpha drops from 255 to 55.
				float percentageInto = (durationIntoPop - START_TIME_OF_POPPED_DOWN) /
					POPPED_DURATION_DOWN;
				Interpolator accelerateInterpolator = 
						new AccelerateInterpolator(1.0f);
				percentageInto = accelerateInterpolator.getInterpolation(percentageInto);
				
				//Gradually fade out by modifying alpha 
				int fadeOutValue = (int)(MAX_FADE_OUT * percentageInto);
				int alpha = MAX_ALPHA - fadeOutValue;
				// The alpha change stays on imagePaint; it is only set again while the image
				// falls.
				imagePaint.setAlpha(alpha);
				
				int totalDistanceToDrop = poppedHeightToDrop;
				int distanceToDrop = (int) (totalDistanceToDrop * percentageInto);
				
				bitmapStartY = lastPoppedUpY + distanceToDrop;
				canvas.drawBitmap(bitmap, bitmapStartX, bitmapStartY, imagePaint);
			} else {
				// Called on every frame drawn after 1300 ms until isActive turns false, so the
				// listener may run more than once.
				onDisappearListener.onEvent();
			}
			
		} else {	
			//Paint bubble
			canvas.drawBitmap(bitmap, bitmapStartX, bitmapStartY, imagePaint);	
			canvas.drawCircle(cx, cy, halfBitmapWidth * BUBBLE_SIZE_FACTOR, bubblePaint);
		}
	}
	
    /**
     * Returns true if the image is on the screen and
     * ready to be animated
     * 
     * @return
     */
    public boolean isActive() {
    	//Disappeared up the screen
    	boolean fullyRisen = System.currentTimeMillis() - startTimeInMillis 
    		>= durationToRiseInMillisWithVariation;
    	
    	//If it has been popped and the splash has diminished to zero it is no longer active
    	return !fullyRisen && (!popped || playColorfulStarsImage.isSplashActive());
    }
    
    /**
	 * 
	 * Handles if the user touched on the bubble.
	 * @param eventX The x position of the event
	 * @param eventY The y position of the event
	 * 
	 * @return returns true if handled
	 */
	public boolean handleActionDown(int eventX, int eventY) {
		// A popped image ignores further touches so the pop sound and stars fire once.
		if (popped) {
			return false;
		}
		
		int x1 = x;
		int x2 = x + getBubbleWidth();
		
		int y1 = y;
		int y2 = y + getBubbleHeight();
		
		// The hit box is the square bounding the bubble, taken from the last drawn position, with
		// edges inclusive.
		if ((eventX >= x1 && eventX <= x2) && (eventY >= y1 && eventY <= y2)) {
			poppedX = x;
			poppedY = y;
			popped = true;
			timeOfPoppedInMillis = System.currentTimeMillis();
			
			int halfWidth = (getBubbleWidth() / 2);
			int halfHeight = (getBubbleHeight() / 2);
			
			playStarsImage = new PlayStarsImage(eventX - halfWidth, eventX + halfWidth, 
					eventY - halfHeight, eventY + halfHeight, System.currentTimeMillis(),
	    			halfWidth, halfHeight, radiusOfStars);		
			playColorfulStarsImage = new PlayColorfulStarsImage(eventX - (getBubbleWidth() / 2), 
					eventY - (getBubbleHeight() / 2), getBubbleWidth(), getBubbleHeight(), radiusOfStars);
			
			onPoppedListener.onEvent();
			
			return true;
		}
		return false;
	}

	private int getBubbleHeight() {
		return (int)(bitmapHeight * BUBBLE_SIZE_FACTOR);
	}

	private int getBubbleWidth() {
		return (int)(bitmapWidth * BUBBLE_SIZE_FACTOR);
	}
}
