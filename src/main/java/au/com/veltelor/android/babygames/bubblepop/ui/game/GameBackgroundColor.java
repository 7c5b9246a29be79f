/*
 * Four background colours, each a hex colour string paired with a sun alpha value. `getNext` hands
 * them out in an order shuffled once when the class loads, cycling through all four before any
 * repeats.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public enum GameBackgroundColor {

	DEFAULT("#FFDC42", 100),
	BLUE("#85E2F1", 200),
	DARK("#60004A", 100),
	GREEN("#6DD6A6", 200);	
	
	private static final LinkedList<GameBackgroundColor> RANDOMS = new LinkedList<GameBackgroundColor>(Arrays.asList(GameBackgroundColor.values()));	
	static {
		Collections.shuffle(RANDOMS);
	}
	
	private GameBackgroundColor(final String colorString, final int sunAlpha) {
		this.colorString = colorString;
		this.sunAlpha = sunAlpha;
	}
	
	/**
	 * Static and synchronized, so concurrent callers share one cycle and never get the same step.
	 */
	public static synchronized GameBackgroundColor getNext() {
		final GameBackgroundColor color = RANDOMS.removeFirst();
		RANDOMS.addLast(color);
		return color;
	}
	
	private String colorString;
	private int sunAlpha;

	public int getSunAlpha() {
		return sunAlpha;
	}
	
	public String getColorString() {
		return colorString;
	}
}
