package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

/**
 * the big bouncing bubbles in this game. Made to move sideways.
 */
public class SidewaysPlayImage {

    // pop timing constants
    private static final float START_TIME_OF_POPPED_UP = 0;
    private static final float END_TIME_OF_POPPED_UP = 500;
    private static final float START_TIME_OF_POPPED_DOWN = END_TIME_OF_POPPED_UP;
    private static final float END_TIME_OF_POPPED_DOWN = 1300;
    private static final float POPPED_DURATION_UP = 500;
    private static final float POPPED_DURATION_DOWN = 800;

    // these timing constants determine how long a bubble takes to cross the screen
    private static final float DURATION_TO_FULLY_ACROSS_IN_MILLIS = 7000;
    /**
     * The crossing time is random in [7000, 14000) ms per bubble, so bubbles move at different
     * speeds.
     */
    private static final float DURATION_TO_FULLY_ACROSS_IN_MILLIS_VARIATION = 7000;

    // bouncing timing constants
    private static final float DURATION_TO_MOVE_UP_AND_DOWN = 1500;

    private static final int MAX_ALPHA = 255;
    private static final int MAX_FADE_OUT = 200;

    // a factor for making the bubble just a little bit bigger
    private static final float BUBBLE_SIZE_FACTOR = 1.2F;

    private final int widthOfScreen;
    private final long startTimeInMillis;

    private final Bitmap bitmap;
    private final int bitmapWidth;
    private final int bitmapHeight;
    private final int halfBitmapWidth;
    private final int halfBitmapHeight;
    private final int poppedHeightToRise;
    private final int poppedHeightToDrop;
    private final Paint imagePaint;
    private final Paint bubblePaint;
    private final int radiusOfStars;

    // This is a static view of the game, can't be updated.
    private final int startX;
    private final int startY;
    private final int totalDistanceToAcross;
    private final int distanceToWiggleUpAndDown;

    private final float durationToAcrossInMillisWithVariation;
    // these properties determine the popping behavior of the bubble
    private boolean popped;
    private boolean inverse;  // moves from right to left if true
    // Dynamic view of the game, updated as time passes
    private int x;
    private int y;

    private long timeOfPoppedInMillis;
    private int poppedX;
    private int poppedY;
    private int lastPoppedUpY;  // the actual last Y for drawing the popped up image
    private GeneralListener onPoppedListener;

    // This listener is triggered when the image has animated down out of view.
    private GeneralListener onDisappearListener;

    private long durationIntoAcross;
    private PlayStarsImage playStarsImage;
    private PlayColorfulStarsImage playColorfulStarsImage;


    /**
     *
     * @param maxY the maximum y point, i.e. the lowest point it travels to
     * @param widthOfScreen the maximum x point, i.e. the distance the bubble travels
     * @param bitmap the bubble bitmap
     * @param onDisappearListener the listener to send when this image has animated fully out of view
     * @param onPoppedListener the listener to send when this image has popped
     * @param startTimeInMillis the game time at which this image should first be introduced
     * @param radiusOfStars the radius of the star splash that pops when user pops the bubble
     * @param inverse if true, moves from right to left.
     */
    public SidewaysPlayImage(int maxY, int widthOfScreen, Bitmap bitmap, GeneralListener onDisappearListener, GeneralListener onPoppedListener, long startTimeInMillis, int radiusOfStars, boolean inverse) {
        this.widthOfScreen = widthOfScreen;
        this.inverse = inverse;

        // Chosen once here so the speed stays constant for this bubble's whole crossing.
        float variation = (float) (DURATION_TO_FULLY_ACROSS_IN_MILLIS_VARIATION * Math.random());
        durationToAcrossInMillisWithVariation = DURATION_TO_FULLY_ACROSS_IN_MILLIS + variation;

        this.onPoppedListener = onPoppedListener;
        this.radiusOfStars = radiusOfStars;

        popped = false;

        this.onDisappearListener = onDisappearListener;

        this.startTimeInMillis = startTimeInMillis;

        // start the image just off to the far side.
        if (inverse) {
            startX = widthOfScreen;
        } else {
            // a bit more so that you cant see it
            startX = -(int) (bitmap.getWidth() * BUBBLE_SIZE_FACTOR);
        }

        startY = maxY;

        // travels a distance such that it will be totally off the screen by the end.
        totalDistanceToAcross = (int) (this.widthOfScreen + bitmap.getWidth() * BUBBLE_SIZE_FACTOR);

        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        halfBitmapWidth = bitmapWidth / 2;
        halfBitmapHeight = bitmapHeight / 2;

        x = this.startX;
        y = maxY;

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);

        distanceToWiggleUpAndDown = (int) (bitmapHeight * .4F);

        bubblePaint = new Paint();
        bubblePaint.setAntiAlias(true);
        bubblePaint.setColor(Color.WHITE);
        bubblePaint.setAlpha(150);

        poppedHeightToRise = (int) (bitmapHeight * 1.5);
        // The drop distance uses the screen width, so the popped bubble falls far enough to leave
        // the screen vertically too.
        poppedHeightToDrop = this.widthOfScreen;


    }

    public void draw(Canvas canvas) {


        long now = System.currentTimeMillis();
        // once popped, the bubble stays where it was popped
        if (!popped) {
            // Freezing durationIntoAcross at the moment of the pop keeps x and the bounce phase
            // fixed, so the popped image rises from where it was hit.
            durationIntoAcross = now - startTimeInMillis;
        }

        // move the distance along the screen
        float percentageIntoAcross = durationIntoAcross / durationToAcrossInMillisWithVariation;

        float distanceFromStartX = (totalDistanceToAcross * percentageIntoAcross);
        if (inverse) {
            x = (int) (startX - distanceFromStartX);
        } else {
            x = (int) (startX + distanceFromStartX);
        }

        // bounce the ball a bit
        float percentageIntoUpAndDown = (durationIntoAcross % DURATION_TO_MOVE_UP_AND_DOWN) / DURATION_TO_MOVE_UP_AND_DOWN;

        int maxYWigglePosition = startY - distanceToWiggleUpAndDown;
        int minYWigglePosition = startY;
        // also drop the ball a bit as well
        if (percentageIntoUpAndDown < 0.5f) {
            // y going up
            int distanceToMoveFromMinToMax = (int) (distanceToWiggleUpAndDown * percentageIntoUpAndDown);
            y = minYWigglePosition - distanceToMoveFromMinToMax;
        } else if (percentageIntoUpAndDown > 0.5f) {
            // y returning back
            float percentageIntoReturn = percentageIntoUpAndDown - 0.5f;
            float inversePercentageIntoReturn = (0.5f - percentageIntoReturn);
            int distanceIntoReturn = (int) (distanceToWiggleUpAndDown * inversePercentageIntoReturn);
            y = minYWigglePosition - distanceIntoReturn;
        } else {
            // exactly halfway: the peak that both branches reach, half the wiggle distance
            y = minYWigglePosition - distanceToWiggleUpAndDown / 2;
        }

        // The centre is offset by half the scaled size, so the unscaled bitmap is drawn centred
        // inside the larger translucent circle.
        int cx = (int) (x + halfBitmapWidth * BUBBLE_SIZE_FACTOR);
        int cy = (int) (y + halfBitmapHeight * BUBBLE_SIZE_FACTOR);
        int bitmapStartX = cx - halfBitmapWidth;
        int bitmapStartY = cy - halfBitmapHeight;

        if (popped) {
            if (playColorfulStarsImage.isSplashActive()) {
                playColorfulStarsImage.draw(canvas);
            }

            long durationIntoPop = now - timeOfPoppedInMillis;
            // START_TIME_OF_POPPED_UP is 0, so this branch runs only if the clock moved backwards.
            if (durationIntoPop < START_TIME_OF_POPPED_UP) {
                // do nothing  don't start until relative time mark
            } else if (durationIntoPop <= END_TIME_OF_POPPED_UP) {
                // popping up
                float percentageIntoUp = (durationIntoPop - START_TIME_OF_POPPED_UP) / POPPED_DURATION_UP;
                Interpolator decelerateInterpolator = new DecelerateInterpolator(1F);
                percentageIntoUp = decelerateInterpolator.getInterpolation(percentageIntoUp);
                int distanceToRise = (int) (poppedHeightToRise * percentageIntoUp);
                bitmapStartY -= distanceToRise;

                lastPoppedUpY = bitmapStartY;

                // keep the size the same
                canvas.drawBitmap(bitmap, bitmapStartX, lastPoppedUpY, imagePaint);

            } else if (durationIntoPop < END_TIME_OF_POPPED_DOWN) {
                // popping down
                float percentageIntoDown = (durationIntoPop - START_TIME_OF_POPPED_DOWN) / POPPED_DURATION_DOWN;
                Interpolator interpolator = new AccelerateInterpolator(1F);
                percentageIntoDown = interpolator.getInterpolation(percentageIntoDown);

                // fade out over the popped period
                int fadeOutValue = (int) (MAX_FADE_OUT * percentageIntoDown);
                int alpha = MAX_ALPHA - fadeOutValue;
                imagePaint.setAlpha(alpha);

                int totalDistanceToDrop = widthOfScreen;
                int distanceToDrop = (int) (totalDistanceToDrop * percentageIntoDown);
                // Falls from the last risen Y recorded during the up phase, so the two phases join
                // without a jump. This depends on at least one frame having drawn the up phase.
                bitmapStartY = lastPoppedUpY + distanceToDrop;

                canvas.drawBitmap(bitmap, bitmapStartX, bitmapStartY, imagePaint);
            } else {
                // the animations have finished, notify the disappear listener
                onDisappearListener.onEvent();
            }

        } else {
            // just draw the ball, keeping the same size when bouncing.
            canvas.drawBitmap(bitmap, bitmapStartX, bitmapStartY, imagePaint);
            canvas.drawCircle(cx, cy, halfBitmapWidth * BUBBLE_SIZE_FACTOR, bubblePaint);
        }
    }

    /**
     * @return true while the bubble has not fully crossed the screen and, once popped, while its splash is active
     */
    public boolean isActive() {
        long now = System.currentTimeMillis();

        long durationIntoRise = now - startTimeInMillis;
        // Not adjusted for popping: a popped bubble still becomes inactive at its original
        // crossing time.
        boolean isFullyRisen = durationIntoRise >= durationToAcrossInMillisWithVariation;

        // After a pop, playColorfulStarsImage is set, so dereferencing it here is reached only
        // when popped is true.
        return !isFullyRisen && (!popped || playColorfulStarsImage.isSplashActive());
    }

    /**
     * handle an action down event in the view.
     *
     * @param touchX the x coordinate in the view
     * @param touchY the y Coordinate in the view
     * @return true if the event handled the pop, false is was not close enough or the image was already popped
     */
    public boolean handleActionDown(int touchX, int touchY) {
        boolean gotPop;
        if (popped) {
            // no event if already popped!
            gotPop = false;
        } else {
            int leftX = x;
            int rightX = x + getBubbleWidth();
            int topY = y;
            int bottomY = y + getBubbleHeight();

            // check if inside the bubble's bounds, if so, go to popped state
            if (touchX >= leftX && touchX <= rightX && touchY >= topY && touchY <= bottomY) {
                this.poppedX = x;
                this.poppedY = y;
                popped = true;
                timeOfPoppedInMillis = System.currentTimeMillis();
                int halfWidth = getBubbleWidth() / 2;
                int halfHeight = getBubbleHeight() / 2;
                // playStarsImage is built but never drawn here; only the colourful splash is
                // rendered in draw().
                playStarsImage = new PlayStarsImage(
                        touchX - halfWidth,
                        touchX + halfWidth,
                        touchY - halfHeight,
                        touchY + halfHeight,
                        System.currentTimeMillis(),
                        halfWidth,
                        halfHeight,
                        radiusOfStars
                );

                playColorfulStarsImage = new PlayColorfulStarsImage(
                        touchX - getBubbleWidth() / 2,
                        touchY - getBubbleHeight() / 2,
                        getBubbleWidth(),
                        getBubbleHeight(),
                        radiusOfStars);

                // call back just once.
                onPoppedListener.onEvent();


                gotPop = true;

            } else {
                gotPop = false;
            }
        }
        return gotPop;
    }

    private int getBubbleHeight() {
        return (int) (bitmapHeight * BUBBLE_SIZE_FACTOR);
    }

    private int getBubbleWidth() {
        return (int) (bitmapWidth * BUBBLE_SIZE_FACTOR);
    }


}
