/*
 * Draws a short burst of fading, shrinking circles out from the centre of a rectangle, timed from
 * a given start time in milliseconds. Each draw call reads the clock and finds how far into the
 * one-second window it is. It then paints two waves of circles that travel outward from the
 * centre. The first wave moves diagonally for the whole second. The second wave moves straight up,
 * down, left and right, starting 170 ms in and lasting 500 ms. The random extra reach is fixed
 * when the object is built, so every frame draws the same shape.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PlayStarsImage {

    private static final float RELATIVE_START_TIME_OF_STARS = 0;
    private static final float DURATION_OF_STARS = 1000;
    private static final float RELATIVE_END_TIME_OF_FIRST_STARS = 1000;
    private static final float RELATIVE_START_TIME_OF_SECOND_STARS = 170;
    private static final float DURATION_OF_FIRST_STARS = 1000;
    private static final float DURATION_OF_SECOND_STARS = 500;

    private static final int MAX_ALPHA = 255;

    private final int leftMostX;
    private final int rightMostX;
    private final int halfX;
    private final int topY;
    private final int bottomY;
    private final long startTimeOfSplashInMillis;
    private final long endTimeOfSplashInMillis;
    private final int maxWidthOfSplash;
    private final int maxHeightOfSplash;
    private final int oneThirdX;
    private final int twoThirdX;
    private final int oneQuarterX;
    private final int threeQuarterX;
    private final int halfY;
    private final double widthOfSplashRight;
    private final int heightOfSplashRight;
    private int colorOfSplash;
    private int radiusOfSplashBall;
    private boolean enabled;

    private double randomSplashFactor;

    public PlayStarsImage(int leftMostX, int rightMostX, int bottomY, int topY, long startTimeOfStarsInMillis, int maxWidthOfStars, int maxHeightOfStars, int radiusOfSplashBall) {
        this.leftMostX = leftMostX;
        this.rightMostX = rightMostX;
        colorOfSplash = Color.WHITE;

        this.halfX = (rightMostX + leftMostX) / 2;

        // Integer division truncates here: for left 0 and right 100, oneThird is 33, giving
        // oneThirdX 33 and twoThirdX 67.
        int oneDistance = (rightMostX - leftMostX);
        int oneThird = oneDistance / 3;
        oneThirdX = leftMostX + oneThird;
        twoThirdX = rightMostX - oneThird;
        int oneQuarter = (rightMostX - leftMostX) / 4;
        oneQuarterX = leftMostX + oneQuarter;
        threeQuarterX = rightMostX - oneQuarter;


        this.bottomY = bottomY;
        this.topY = topY;
        // halfX and halfY are the centre every circle starts from. The average works whichever of
        // bottomY and topY is larger.
        this.halfY = (bottomY + topY) / 2;

        this.startTimeOfSplashInMillis = startTimeOfStarsInMillis;

        this.maxWidthOfSplash = maxWidthOfStars;
        this.maxHeightOfSplash = maxHeightOfStars;
        this.radiusOfSplashBall = radiusOfSplashBall;

        enabled = true;

        // The end time is always start + 1000 ms, whatever sizes are passed.
        this.endTimeOfSplashInMillis = startTimeOfStarsInMillis + (long) DURATION_OF_STARS;

        // the splash width is a random amount, up to half again, more than the max width
        widthOfSplashRight = maxWidthOfStars + maxWidthOfStars * .5 * Math.random();
        // Only the width gets the random boost; the height stays at the given maximum.
        heightOfSplashRight = maxHeightOfStars;
        // The value lies in [0, 1) and scales each splash's extra reach. It is drawn once, so the
        // burst keeps one shape across frames.
        randomSplashFactor = Math.random();
    }

    public long getDurationOfStars() {
        // Returns 1000 while enabled, otherwise 0.
        return enabled ? (long) DURATION_OF_STARS : 0;
    }

    public void draw(Canvas canvas) {
        if (enabled) {
            // currently _always_ drawing anyway
            long now = System.currentTimeMillis();
            long durationIntoSplash = now - startTimeOfSplashInMillis;
            // If the start time is still ahead, the duration is negative and nothing is drawn.
            // Nothing is drawn either at or after 1000 ms.
            if (isSplashActive(durationIntoSplash)) {
                firstStars(canvas, durationIntoSplash);
                secondStars(canvas, durationIntoSplash);
            }
        }
    }

    private void secondStars(Canvas canvas, long durationIntoSplash) {
        // Second stars start 170 ms in and run DURATION_OF_SECOND_STARS (500 ms), so they end at
        // 670 ms, inside the outer 1000 ms window; percentage stays within [0, 1].
        if (!(durationIntoSplash < RELATIVE_START_TIME_OF_SECOND_STARS) && !(durationIntoSplash > RELATIVE_START_TIME_OF_SECOND_STARS + DURATION_OF_SECOND_STARS)) {
            // Rebasing makes the percentage 0 at 170 ms. For example, at 420 ms it is 250 / 500 =
            // 0.5, giving half the radius and alpha 127.
            durationIntoSplash -= RELATIVE_START_TIME_OF_SECOND_STARS;
            float percentageIntoSplash = durationIntoSplash / DURATION_OF_SECOND_STARS;

            float radiusOfThisSplash = percentageIntoSplash * radiusOfSplashBall;
            radiusOfThisSplash = radiusOfSplashBall - radiusOfThisSplash;

            int alpha = (int) (MAX_ALPHA - (MAX_ALPHA * percentageIntoSplash));

            Paint paint = new Paint();
            paint.setColor(colorOfSplash);
            paint.setAlpha(alpha);

            // The 0.4 and 0.2 factors give opposite sides different extra reach, so the burst is
            // uneven.
            double widthOfSplashRightSmall = widthOfSplashRight * .4;
            double shorterWidthOfSplashRightSmall = widthOfSplashRight * .2;
            double heightOfSplashRightSmall = heightOfSplashRight * .4;
            double shorterHeightOfSplashRightSmall = heightOfSplashRight * .2;

            // draw the smaller splashes, half the height and half the width, and different spread factors
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, 1, (int) ((heightOfSplashRight + randomSplashFactor * heightOfSplashRightSmall) / 2), 0);
            // A negative height makes drawSplash add to y, so this circle falls down the screen
            // while the one above rises.
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, -1, (int) (-(heightOfSplashRight + randomSplashFactor * shorterHeightOfSplashRightSmall) / 2), 0);
            // A zero height keeps y fixed, so this circle and the next move only horizontally,
            // right then left.
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, 1, 0, (widthOfSplashRight + randomSplashFactor * widthOfSplashRightSmall) / 2);
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, -1, 0, (widthOfSplashRight + randomSplashFactor * shorterWidthOfSplashRightSmall) / 2);
        }
    }

    private void firstStars(Canvas canvas, long durationIntoSplash) {
        // Runs up to and including 1000 ms, but draw already stops before 1000. So in practice the
        // percentage is in [0, 1).
        if (!(durationIntoSplash > RELATIVE_END_TIME_OF_FIRST_STARS)) {
            float percentageIntoSplash = durationIntoSplash / DURATION_OF_FIRST_STARS;

            // Radius shrinks linearly to 0 and alpha falls from 255 to 0. At 500 ms, that is half
            // the radius and alpha 127.
            float radiusOfThisSplash = percentageIntoSplash * radiusOfSplashBall;
            radiusOfThisSplash = radiusOfSplashBall - radiusOfThisSplash;

            int alpha = (int) (MAX_ALPHA - (MAX_ALPHA * percentageIntoSplash));

            Paint paint = new Paint();
            paint.setColor(colorOfSplash);
            paint.setAlpha(alpha);

            double widthOfSplashLeft = widthOfSplashRight * .4;
            double shorterWidthOfSplashLeft = widthOfSplashRight * .2;
            double heightOfSplashLeft = heightOfSplashRight * .4;
            double shorterHeightOfSplashLeft = heightOfSplashRight * .2;

            // The four circles go up-right, down-right, up-left and down-left. Random extra is
            // added to the height on the first and last, and to the width on the middle two.
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, 1, (int) (heightOfSplashRight + randomSplashFactor * heightOfSplashLeft), widthOfSplashRight);
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * widthOfSplashLeft);
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * shorterWidthOfSplashLeft);
            drawSplash(canvas, percentageIntoSplash, radiusOfThisSplash, paint, halfX, halfY, -1, (int) -(heightOfSplashRight + randomSplashFactor * shorterHeightOfSplashLeft), widthOfSplashRight);
        }
    }

    private void drawSplash(Canvas canvas, float percentageIntoSplash, float radiusOfThisSplash, Paint paint, int startX, int startY, int xDirection, int heightOfSplash, double widthOfSplash) {
        // The cast truncates before the direction is applied, so left and right offsets of the
        // same size match. For width 40 at 0.5, the offset is 20 or -20.
        int distanceXOfSplash = (int) (percentageIntoSplash * widthOfSplash) * xDirection;

        int xPositionOfSplash = startX + distanceXOfSplash;

        Interpolator interpolator = new DecelerateInterpolator();
        // The default DecelerateInterpolator maps t to 1 - (1 - t)², so y moves fast then slows.
        // At t = 0.5, y has covered 0.75 of the height while x has covered only half.
        final float percentageIntoSplashY = interpolator.getInterpolation(percentageIntoSplash);
        final float distanceYOfSplash = percentageIntoSplashY * heightOfSplash;
        // Screen y grows downward, so a positive height moves the circle up.
        final float yPositionOfSplash = startY - distanceYOfSplash;

        canvas.drawCircle(xPositionOfSplash, yPositionOfSplash, radiusOfThisSplash, paint);
    }

    private boolean isSplashActive(long durationIntoSplash) {
        return (durationIntoSplash >= RELATIVE_START_TIME_OF_STARS && durationIntoSplash < DURATION_OF_STARS);
    }

    /**
     * Same window as the private overload, but it reads the clock itself, so callers can ask
     * before drawing.
     */
    public boolean isSplashActive() {
        long now = System.currentTimeMillis();
        long durationIntoSplash = now - startTimeOfSplashInMillis;
        return (durationIntoSplash >= RELATIVE_START_TIME_OF_STARS && durationIntoSplash < DURATION_OF_STARS);
    }


}
