/*
 * Checks the stored preferences: a new player has no opens, with rating and sound on, and changes
 * made through one instance are read back by a second one over the same application context, so
 * they are stored rather than held in the object.
 */
package au.com.veltelor.android.babygames.bubblepop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BubblePreferencesTest {

	@Test
	public void newPlayerHasNoOpensRatingOnAndSoundOnUntilStoredOtherwise() {
		BubblePreferences preferences = new BubblePreferences(RuntimeEnvironment.getApplication());
		assertEquals(0, preferences.getTimesOpened());
		assertTrue(preferences.isRatingShown());
		assertTrue(preferences.isPlaySound());

		preferences.incrementTimesOpened();
		preferences.disableRating();
		preferences.setPlaySound(false);

		BubblePreferences later = new BubblePreferences(RuntimeEnvironment.getApplication());
		assertEquals(1, later.getTimesOpened());
		assertFalse(later.isRatingShown());
		assertFalse(later.isPlaySound());
	}
}
