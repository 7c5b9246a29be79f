package au.com.veltelor.android.babygames.bubblepop.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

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

		assertFalse(bubble.handleActionDown(30, 450));
		assertFalse(bubble.handleActionDown(110, 390));
		assertEquals(0, pops);
		assertTrue(bubble.handleActionDown(110, 450));
		assertFalse(bubble.handleActionDown(110, 450));
		assertEquals(1, pops);
		assertTrue(bubble.isActive());
	}

	@Test
	public void sidewaysBubblePopsOnceOnATouchInsideItsBoxAndNotBeside() {
		// just started from the right edge: the bubble's box is 120 px square from (400, 100)
		SidewaysPlayImage bubble = new SidewaysPlayImage(100, 400, picture, nothing, popListener, System.currentTimeMillis(), 6, true);
		bubble.draw(canvas);

		assertFalse(bubble.handleActionDown(380, 150));
		assertFalse(bubble.handleActionDown(450, 230));
		assertEquals(0, pops);
		assertTrue(bubble.handleActionDown(450, 150));
		assertFalse(bubble.handleActionDown(450, 150));
		assertEquals(1, pops);
		assertTrue(bubble.isActive());
	}
}
