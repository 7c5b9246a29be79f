package au.com.veltelor.android.babygames.bubblepop.ui;

import android.app.Activity;

import au.com.veltelor.android.babygames.bubblepop.utils.BubblePreferences;

/**
 * Common base of the game's screens: hands out the game's stored preferences.
 */
public abstract class AbstractBubblePopActivity extends Activity {

	/**
	 * Built as the screen is constructed, before onCreate, so each screen holds its own instance.
	 */
	private final BubblePreferences bubblePreferences = new BubblePreferences(this);

	protected BubblePreferences getBubblePreferences() {
		return bubblePreferences;
	}
}
