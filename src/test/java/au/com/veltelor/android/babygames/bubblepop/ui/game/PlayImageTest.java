/*
 * Checks hit testing of one bubble, rising or sideways, drawn once on a 600 px canvas from a 100
 * px picture. A touch beside or past its box returns false and calls no listener; a touch inside
 * returns true and calls the pop listener once; a second touch at the same point returns false.
 * The counted listener shows how many pops were reported.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

import java.util.function.BiPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayImageTest {

	private final Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
	private int pops;
	private final GeneralListener popListener = new GeneralListener() {
		@Override
		public void onEvent() {
			pops++;
		}
	};
	private final GeneralListener nothing = new GeneralListener() {
		@Override
		public void onEvent() {
		}
	};

	@Test
	public void risingBubblePopsOnceOnATouchInsideItsBoxAndNotBeside() {
		// just started: the bubble's box is 120 px square from (50, 400)
		PlayImage bubble = new PlayImage(50, 400, picture, nothing, popListener, System.currentTimeMillis(), 6);
		bubble.draw(canvas);

		// The 120 px box, 1.2 times the picture, spans x 50 to 170 and y 400 to 520: (110, 450) is
		// inside, x 30 lies left of it and y 390 above it.
		assertPopsOnceInsideOnly(bubble::handleActionDown, 110, 450, 30, 390);
		// Popping does not end the bubble at once; it stays active.
		assertTrue(bubble.isActive());
	}

	@Test
	public void sidewaysBubblePopsOnceOnATouchInsideItsBoxAndNotBeside() {
		// just started from the right edge: the bubble's box is 120 px square from (400, 100)
		SidewaysPlayImage bubble = new SidewaysPlayImage(100, 400, picture, nothing, popListener, System.currentTimeMillis(), 6, true);
		bubble.draw(canvas);

		// The box spans x 400 to 520 and y 100 to 220: (450, 150) is inside, x 380 lies left of it
		// and y 230 below it.
		assertPopsOnceInsideOnly(bubble::handleActionDown, 450, 150, 380, 230);
		assertTrue(bubble.isActive());
	}

	/**
	 * Beside and below or above the point inside nothing pops; inside it pops once.
	 */
	private void assertPopsOnceInsideOnly(BiPredicate<Integer, Integer> touch, int x, int y, int besideX, int outsideY) {
		assertFalse(touch.test(besideX, y));
		assertFalse(touch.test(x, outsideY));
		assertEquals(0, pops);
		assertTrue(touch.test(x, y));
		// A popped bubble takes no further touch, so the repeat neither returns true nor calls the
		// listener again.
		assertFalse(touch.test(x, y));
		assertEquals(1, pops);
	}
}
