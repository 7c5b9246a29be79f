/*
 * Draws a one-second burst of coloured circles ("stars") that fly outward from the middle of a
 * box, shrinking and fading as they go, onto an Android Canvas. The clock starts in the
 * constructor. Each draw call reads the wall clock and passes the elapsed time to seven group
 * methods in turn. Each group paints only inside its own time window, turns its part of that
 * window into a 0..1 progress value, and asks drawStars to place eight or ten circles along fixed
 * paths. Colours come from a static shuffled list that every instance shares; each instance caches
 * them per index so a circle keeps its colour from frame to frame. Random values chosen once in
 * the constructor change the size and spread of each splash.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Each instance is one splash whose timing is fixed when it is built and cannot be restarted, so
 * the caller creates a new instance for every burst and calls draw once per frame until isExpired
 * or isSplashActive says it is over.
 */
public class PlayColorfulStarsImage {

    /**
     * Holds 33 colour entries and is shared by every instance; createPaintWithRandomColor rotates
     * it as instances assign colours. One splash asks for 68 different colour indices, so colours
     * repeat within a single splash.
     */
    private static final LinkedList<Integer> RANDOM_COLORS = new LinkedList<>(Arrays.asList(
            Color.WHITE,
            Color.parseColor("#EDAB78"),
            Color.parseColor("#82CBFE"),
            Color.parseColor("#A9E69C"),
            Color.parseColor("#FB668B"),
            Color.parseColor("#FE65FD"),
            Color.parseColor("#F38D2A"),
            Color.parseColor("#AA855B"),
            Color.parseColor("#B7425C"),
            Color.parseColor("#A7D574"),
            Color.parseColor("#A7D574"),
            Color.parseColor("#A7D574"),
            Color.parseColor("#18E79C"),
            Color.parseColor("#028BFE"),
            Color.parseColor("#E6DF6C"),
            Color.parseColor("#FDCDFD"),
            Color.parseColor("#36E7EC"),
            Color.parseColor("#F0B3CC"),
            Color.parseColor("#E44D2E"),
            Color.parseColor("#EC633F"),
            Color.parseColor("#F3D7BF"),
            Color.parseColor("#FAE4CC"),
            Color.parseColor("#C1BE97"),
            Color.parseColor("#9DC6D8"),
            Color.parseColor("#00B3CA"),
            Color.parseColor("#7DD0B6"),
            Color.parseColor("#1D4E89"),
            Color.parseColor("#D2B29B"),
            Color.parseColor("#E38690"),
            Color.parseColor("#F69256"),
            Color.parseColor("#965251"),
            Color.parseColor("#C6CCCC"),
            Color.MAGENTA
    ));

    /**
     * Time windows in milliseconds after construction: first group 0 to 1000, second 170 to 670,
     * third 340 to 840, fourth, fifth and sixth 500 to 800 (the last two reuse the fourth group's
     * constants), top 600 to 800.
     */
    private static final float DURATION_OF_TOP_STARS = 200.0f;
    /**
     * Whole lifetime, used by isExpired and isSplashActive; it equals the first group's duration,
     * which is the window that ends last.
     */
    private static final float DURATION_OF_STARS = 1000.0f;
    /**
     * Full opacity on the 0..255 scale that Paint.setAlpha uses; each group scales it down to 0 as
     * its progress reaches 1.
     */
    private static final long MAX_ALPHA = 255L;
    private static final float DURATION_OF_THIRD_STARS = 500.0f;
    private static final float DURATION_OF_SECOND_STARS = 500.0f;
    private static final float DURATION_OF_FOURTH_STARS = 300.0f;
    private static final float DURATION_OF_FIRST_STARS = 1000.0f;
    private static final float RELATIVE_START_TIME_OF_SECOND_STARS = 170.0f;
    private static final float RELATIVE_START_TIME_OF_THIRD_STARS = 340.0f;
    private static final float RELATIVE_START_TIME_OF_FOURTH_STARS = 500.0f;
    private static final float RELATIVE_START_TIME_OF_TOP_STARS = 600.0f;

    static
    {
        // Runs once when the class is loaded, so the order differs from one process run to the
        // next and is afterwards only rotated, never reshuffled.
        Collections.shuffle(RANDOM_COLORS);
    }

    /**
     * Maps the fixed colour indices written into the group methods to the colour picked for them,
     * so a circle keeps one colour for the whole splash while its alpha changes every frame.
     */
    private final Map<Integer, Integer> indexToColor = new HashMap<>();

    private final int maxWidthOfStars;
    private final int maxHeightOfStars;
    /**
     * Starting radius for the first three groups; the fourth, fifth, sixth and top groups start at
     * half of it. Every group shrinks its radius to 0 by the end of its window.
     */
    private final int radiusOfSplashBall;
    private final long startTimeInMillis;
    private final int startX;
    private final int startY;
    private final long endTimeInMillis;
    /**
     * Horizontal travel base, between 0.7 and 1.05 times maxWidthOfStars; for example
     * maxWidthOfStars 200 with Math.random 0.5 gives (200 + 50) * 0.7, about 175.
     */
    private final double widthOfSplashRight;
    /**
     * Vertical travel base, 70 percent of maxHeightOfStars truncated to an int; for example 100
     * gives 70.
     */
    private final int heightOfSplashRight;
    private final double randomSplashFactor;
    private final int centerX;
    private final int centerY;

    public PlayColorfulStarsImage(int startX, int startY, int maxWidthOfStars, int maxHeightOfStars, int radiusOfSplashBall) {
        this.maxWidthOfStars = maxWidthOfStars;
        this.maxHeightOfStars = maxHeightOfStars;
        this.radiusOfSplashBall = radiusOfSplashBall;
        // Wall-clock time that every elapsed-time calculation in this class is measured from.
        this.startTimeInMillis = System.currentTimeMillis();
        this.startX = startX;
        this.startY = startY;
        endTimeInMillis = startTimeInMillis + (long)DURATION_OF_STARS;
        widthOfSplashRight = (maxWidthOfStars + maxWidthOfStars*0.5*Math.random())*0.7f;
        heightOfSplashRight = (int) (maxHeightOfStars*0.7f);
        // A single random value per splash, in the range [0, 1). It scales every extra "forty
        // percent" and "twenty percent" offset, so all groups in one splash vary together.
        randomSplashFactor = Math.random();
        // Middle of the box, rounded down by integer division: startX 100 with maxWidthOfStars 51
        // gives (100 + 151) / 2 = 125. The first and second groups start here, and the other
        // groups place their anchors relative to it.
        centerX = (startX + (startX + maxWidthOfStars)) / 2;
        centerY = (startY + (startY + maxHeightOfStars)) / 2;
    }

    /**
     * @return true if this splash image is not currently being shown.
     */
    public boolean isExpired() {
        // Uses a strict comparison, so exactly 1000 ms in still counts as live. A negative elapsed
        // time, which happens if the clock moves backwards, is also not expired.
        final long now = System.currentTimeMillis();
        final long durationIntoStars = now - startTimeInMillis;
        return durationIntoStars > DURATION_OF_STARS;
    }

    /**
     * If the splash is currently in progress
     * it is drawn onto the canvas.
     *
     * Otherwise, the canvas is untouched.
     */
    public void draw(final Canvas canvas) {

        // This return also covers the whole animation once it is over. The group methods check
        // their own start and end times.
        if (isExpired()) {
            return;
        }

        // The clock is read again after isExpired, so the two readings can differ slightly. Any
        // group whose window has already ended returns on its own guard.
        final long now = System.currentTimeMillis();
        final long durationIntoStars = now - startTimeInMillis;

            // Canvas paints in call order, so later groups cover earlier ones where they overlap,
            // and topStars, called last, always ends up on top.
            firstStars(canvas, durationIntoStars);
            secondStars(canvas, durationIntoStars);
            thirdStars(canvas, durationIntoStars);
            fourthStars(canvas, durationIntoStars);
            fifthStars(canvas, durationIntoStars);
            sixthStars(canvas, durationIntoStars);
            topStars(canvas, durationIntoStars);
    }

    /**
     * Needs no lower bound because its window starts at 0; it runs for the whole lifetime of the
     * splash.
     */
    private void firstStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash > DURATION_OF_FIRST_STARS) {
                return ;
            }
            // Progress from 0 to 1: at 250 ms it is 0.25, giving a radius of 0.75 times
            // radiusOfSplashBall and an alpha of (int) (255 - 63.75) = 191.
            final float percentageIntoSplash = durationIntoSplash/ DURATION_OF_FIRST_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = radiusOfSplashBall -radiusOfThisSplash;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));
            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            // A distanceX of 0 gives a purely vertical path; a positive distanceY moves up and a
            // negative one moves down. randomSplashFactor adds up to 40 or 20 percent extra to
            // some paths. For example, with heightOfSplashRight 70 and factor 0.5, this star
            // travels (int) (70 + 14) = 84 pixels upward.
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 0), centerX, centerY, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, 1f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 1), centerX, centerY, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, 1f);
            // Direction 1 moves right and -1 moves left; with distanceY 0 this circle stays on the
            // centre line and reaches widthOfSplashRight pixels right of centre at progress 1.
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 2), centerX, centerY, 1, 0, widthOfSplashRight, 1f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 3), centerX, centerY, -1, 0, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, 1f);
            // The 0.75 multiplier shortens the sideways travel of the four diagonal circles, so
            // they end up inside the reach of the horizontal ones.
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 4), centerX, centerY, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight*0.75, 1f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 5), centerX, centerY, 1, -heightOfSplashRight, (widthOfSplashRight + randomSplashFactor * fortyPercentWidth)*0.75, 1f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 6), centerX, centerY, -1, heightOfSplashRight, (widthOfSplashRight + randomSplashFactor * twentyPercentWidth)*0.75, 1f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 7), centerX, centerY, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight*0.75, 1f);
    }

    /**
     * Same progress, radius and alpha formulas as the first group, applied to the 170 to 670 ms
     * slice. The travel factor 0.7 keeps these circles at 70 percent of the first group's
     * distances.
     */
    private void secondStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_SECOND_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_SECOND_STARS + DURATION_OF_SECOND_STARS) {
                return ;
            }
            // Turns absolute elapsed time into time since this group started; the compound
            // assignment converts the float result back to long, for example 400 ms becomes 230
            // and progress 0.46.
            durationIntoSplash -= RELATIVE_START_TIME_OF_SECOND_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_SECOND_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = radiusOfSplashBall -radiusOfThisSplash;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 10), centerX, centerY, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 11), centerX, centerY, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, 0.7f);
            // These four circles rise or drop by only 20 percent of the height, so they spread out
            // almost horizontally on each side.
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 12), centerX, centerY, 1, (int) (heightOfSplashRight *0.2f), widthOfSplashRight, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 13), centerX, centerY, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, 0.7f);

            // Colour indices only have to be unique keys for the colour cache; they do not follow
            // call order, and only call order decides which circle is painted over another.
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 18), centerX, centerY, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 19), centerX, centerY, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, 0.7f);

            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 14), centerX, centerY, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 15), centerX, centerY, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 16), centerX, centerY, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, 0.7f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 17), centerX, centerY, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, 0.7f);
    }
    /**
     * Runs from 340 to 840 ms with the same ten-circle pattern as the second group, but from an
     * anchor above and to the right of centre.
     */
    private void thirdStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_THIRD_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_THIRD_STARS + DURATION_OF_THIRD_STARS) {
                return ;
            }
            durationIntoSplash -= RELATIVE_START_TIME_OF_THIRD_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_THIRD_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = radiusOfSplashBall -radiusOfThisSplash;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            // Scales every distance in this group to 35 percent, so this burst stays small around
            // its anchor.
            final float factorOfStar = 0.35f;
            final int x = (int) (centerX + widthOfSplashRight *0.3f);
            // Subtracting moves the anchor up, because screen y grows downward.
            final int y = (int) (centerY - heightOfSplashRight *0.3f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 20), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 21), x, y, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 22), x, y, 1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 23), x, y, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 28), x, y, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 29), x, y, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 24), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 25), x, y, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 26), x, y, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 27), x, y, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, factorOfStar);
    }
    /**
     * Runs from 500 to 800 ms, from an anchor left of and below centre, at a quarter of the travel
     * distance.
     */
    private void fourthStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_FOURTH_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_FOURTH_STARS + DURATION_OF_FOURTH_STARS) {
                return ;
            }
            durationIntoSplash -= RELATIVE_START_TIME_OF_FOURTH_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_FOURTH_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            // Halving makes these circles start at half the base radius: with radiusOfSplashBall
            // 20 and progress 0.5, the radius is (20 - 10) / 2 = 5.
            radiusOfThisSplash = (radiusOfSplashBall -radiusOfThisSplash)/2f;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            final float factorOfStar = 0.25f;
            final int x = (int) (centerX - widthOfSplashRight *0.3f);
            final int y = (int) (centerY + heightOfSplashRight *0.3f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 30), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 31), x, y, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 32), x, y, 1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 33), x, y, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 38), x, y, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 39), x, y, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 34), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 35), x, y, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 36), x, y, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 37), x, y, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, factorOfStar);
    }
    /**
     * Reuses the fourth group's start and duration constants, so it plays at the same time as that
     * group, from an anchor right of and below centre.
     */
    private void fifthStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_FOURTH_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_FOURTH_STARS + DURATION_OF_FOURTH_STARS) {
                return ;
            }
            durationIntoSplash -= RELATIVE_START_TIME_OF_FOURTH_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_FOURTH_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = (radiusOfSplashBall -radiusOfThisSplash)/2f;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            final float factorOfStar = 0.25f;
            final int x = (int) (centerX + widthOfSplashRight *0.3f);
            final int y = (int) (centerY + heightOfSplashRight *0.3f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 40), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 41), x, y, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 42), x, y, 1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 43), x, y, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 48), x, y, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 49), x, y, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 44), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 45), x, y, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 46), x, y, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 47), x, y, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, factorOfStar);
    }

    /**
     * Also plays in the fourth group's 500 to 800 ms window, from an anchor further out, up and to
     * the left by 35 percent of each base.
     */
    private void sixthStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_FOURTH_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_FOURTH_STARS + DURATION_OF_FOURTH_STARS) {
                return ;
            }
            durationIntoSplash -= RELATIVE_START_TIME_OF_FOURTH_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_FOURTH_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = (radiusOfSplashBall -radiusOfThisSplash)/2f;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            final float factorOfStar = 0.25f;
            final int x = (int) (centerX - widthOfSplashRight *0.35f);
            final int y = (int) (centerY - heightOfSplashRight *0.35f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 50), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 51), x, y, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 52), x, y, 1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 53), x, y, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 58), x, y, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 59), x, y, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 54), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 55), x, y, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 56), x, y, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 57), x, y, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, factorOfStar);
    }

    /**
     * Runs last, from 600 to 800 ms, from an anchor half the base height above centre, with
     * half-size circles and 40 percent travel.
     */
    private void topStars(Canvas canvas, long durationIntoSplash) {
            if (durationIntoSplash < RELATIVE_START_TIME_OF_TOP_STARS || durationIntoSplash > RELATIVE_START_TIME_OF_TOP_STARS + DURATION_OF_TOP_STARS) {
                return ;
            }
            durationIntoSplash -= RELATIVE_START_TIME_OF_TOP_STARS;
            final float percentageIntoSplash = durationIntoSplash/DURATION_OF_TOP_STARS;
            float radiusOfThisSplash = percentageIntoSplash *radiusOfSplashBall;
            radiusOfThisSplash = (radiusOfSplashBall -radiusOfThisSplash)/2f;

            final int alpha = (int) (MAX_ALPHA - (MAX_ALPHA*percentageIntoSplash));

            final double fortyPercentWidth = widthOfSplashRight*0.4;
            final double twentyPercentWidth = widthOfSplashRight*0.2;
            final double fortyPercentHeight = heightOfSplashRight*0.4;
            final double twentyPercentHeight = heightOfSplashRight*0.2;
            final float factorOfStar = 0.4f;
            final int x = centerX;
            final int y = (int) (centerY - heightOfSplashRight *0.5f);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 60), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 61), x, y, 1, (int) -(heightOfSplashRight + randomSplashFactor * fortyPercentHeight), 0, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 62), x, y, 1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 63), x, y, -1, (int) (heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 68), x, y, 1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 69), x, y, -1, (int) -(heightOfSplashRight * 0.2f), widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 64), x, y, 1, (int) (heightOfSplashRight + randomSplashFactor * fortyPercentHeight), widthOfSplashRight, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 65), x, y, 1, -heightOfSplashRight, widthOfSplashRight + randomSplashFactor * fortyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 66), x, y, -1, heightOfSplashRight, widthOfSplashRight + randomSplashFactor * twentyPercentWidth, factorOfStar);
            drawStars(canvas, percentageIntoSplash, radiusOfThisSplash, createPaintWithRandomColor(alpha, 67), x, y, -1, (int) -(heightOfSplashRight + randomSplashFactor * twentyPercentHeight), widthOfSplashRight, factorOfStar);
    }

    /**
     * On a cache miss it takes the head of the shared list, moves it to the tail and records it
     * for this index; on a hit it reuses the stored colour. A new Paint is created on every call,
     * once per circle per frame.
     */
    private Paint createPaintWithRandomColor(int alpha, int indexColor) {
        Integer colorOfSplash = indexToColor.get(indexColor);
        if (colorOfSplash == null) {
            // Because the list rotates, consecutive cache misses across all instances walk through
            // it in order and wrap around after 33 misses, so the next splash continues where the
            // last one stopped.
            colorOfSplash = RANDOM_COLORS.removeFirst();
            RANDOM_COLORS.addLast(colorOfSplash);
            indexToColor.put(indexColor, colorOfSplash);
        }
        final Paint paint = new Paint();
        paint.setColor(colorOfSplash);
        // Must come after setColor, because setColor also sets the paint's alpha from the colour
        // value and would undo the fade.
        paint.setAlpha(alpha);
        return paint;
    }

    /**
     * Draws one circle. It is moved away from (positionX, positionY) by the given horizontal and
     * vertical distances, scaled by factorOfStar and by how far the group's window has progressed.
     */
    private void drawStars(Canvas canvas, float percentageIntoSplash, float radiusOfThisSplash, Paint paint, int positionX, int positionY, int direction, int distanceY, double distanceX, float factorOfStar) {
        // Sideways motion is linear in progress. The magnitude is truncated before the sign is
        // applied, so left and right paths mirror each other exactly: distanceX 175, factor 0.7,
        // progress 0.5 gives (int) 61.25 = 61 pixels to either side.
        int distanceXOfSplash = (int) (percentageIntoSplash * (distanceX*factorOfStar)) * direction;
        int xPositionOfSplash = positionX + distanceXOfSplash;
        final Interpolator interpolator = new DecelerateInterpolator();
        // The default DecelerateInterpolator returns 1 - (1 - t) squared, so vertical motion
        // starts fast and slows down: progress 0.5 gives 0.75.
        final float interpolatorValue = interpolator.getInterpolation(percentageIntoSplash);
        // The scaled distance is truncated to an int before interpolation: distanceY 84 with
        // factor 0.7 becomes 58, and at interpolation 0.75 that is 43.5 pixels.
        final float distanceYOfSplash = interpolatorValue *(int) (distanceY*factorOfStar);
        // Subtracting means a positive distanceY moves the circle toward the top of the screen.
        float yPositionOfSplash = positionY-distanceYOfSplash;
        canvas.drawCircle(xPositionOfSplash, yPositionOfSplash, radiusOfThisSplash, paint);
    }

    /**
     * Counts the splash as active only in the half-open range from 0 up to but not including 1000
     * ms. At exactly 1000 ms, or when elapsed time is negative, both this method and isExpired
     * return false.
     */
    public boolean isSplashActive() {
        final long now = System.currentTimeMillis();
        final long durationIntoSplash = now - startTimeInMillis;
        return durationIntoSplash >= 0 && durationIntoSplash < DURATION_OF_STARS;
    }
}
