/*
 * Draws a filled circle that drifts sideways from its start x to start x + radius/2 and back,
 * repeating every 10 seconds. The timing is measured from when the object is built. The caller
 * passes the alpha on each draw, so fading is controlled from outside while the position comes
 * from the clock.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SunImage {
    private static final float DURATION_TO_MOVE_SIDE_WAYS = 10000;
    private final long startTimeInMillis;
    private final int radius;
    private final int y;
    private final int startX;
    private final int distanceToWiggleSideways;
    private int sunColor;

    public SunImage(int radius, int x, int y, int sunColor) {
        this.startTimeInMillis = System.currentTimeMillis();
        this.radius = radius;
        this.y = y;
        this.startX = x;

        // With radius 40, the circle drifts 20 px.
        distanceToWiggleSideways = radius / 2;

        this.sunColor = sunColor;
    }

    public int getRadius() {
        return radius;
    }

    public int getY() {
        return y;
    }

    public int getStartX() {
        return startX;
    }

    public void draw(Canvas canvas, int sunAlpha) {

        long now = System.currentTimeMillis();
        long durationIntoLife = now - startTimeInMillis;


        // bounce the sun side ways
        float percentageIntoSideWays = (durationIntoLife % DURATION_TO_MOVE_SIDE_WAYS) / DURATION_TO_MOVE_SIDE_WAYS;

        // The drift only goes right of startX, never left.
        int maxXWigglePosition = startX + distanceToWiggleSideways;
        int minXWigglePosition = startX;

        int x;
        if (percentageIntoSideWays < 0.5f) {
            // x going up
            int distanceToMoveForward = (int) ((distanceToWiggleSideways *  percentageIntoSideWays) * 2);
            x = minXWigglePosition + distanceToMoveForward;
        } else if (percentageIntoSideWays > 0.5f) {
            // x returning back
            float percentageIntoReturn = percentageIntoSideWays - 0.5f;
            // At 7500 ms the return fraction is 0.25, so x = max - 10, mirroring the outward path.
            int distanceIntoReturn = (int) ((distanceToWiggleSideways * percentageIntoReturn) * 2);
            x = maxXWigglePosition - distanceIntoReturn;
        } else {
            x = maxXWigglePosition;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(sunColor);
        // setColor also sets alpha, so setAlpha must come after it or the passed alpha would be
        // lost.
        paint.setAlpha(sunAlpha);

        canvas.drawCircle(x, y, radius, paint);

    }

}
