/*
 * Drives the game screen through Phone and checks it from outside and, by reflection, inside the
 * play area: bubbles drawn and replaced frame by frame, touches popping the topmost bubble with a
 * cached ring tone, the animal buttons, the jukebox, and the thread and music ending when the
 * player leaves. Tests that read or move bubbles hold the play area's static IMAGE_LOCK, so the
 * game's thread cannot change the bubble lists meanwhile.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.veltelor.android.babygames.bubblepop.PhoneTestBase;
import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.sounds.AnimalSounds;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolCache;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundsRingTones;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

public class GameActivityTest extends PhoneTestBase {

	@Test
	public void playAreaDrawsSkyAndScaledBubblesFrameAfterFrameAndReplacesFinishedOnes() {
		toGame();
		PlayArea area = area(R.id.game_play_container);
		List<Object> bubbles = bubbles(area);
		assertEquals(3 + 4, bubbles.size());
		for (Object bubble : bubbles) {
			// the 120 px pictures scaled so that four columns of the sample fill the width
			assertEquals(area.getWidth() / 4, (int) field(bubble, "bitmapWidth"));
		}

		Bitmap frame = frame(area);
		// More than a quarter of the first frame is the default sky colour, so the background is
		// drawn under the bubbles; a frame 200 ms later differs, so drawing goes on.
		assertTrue(count(frame, Color.parseColor(GameBackgroundColor.DEFAULT.getColorString())) > frame.getWidth() * frame.getHeight() / 4);
		phone.waitFor(200);
		assertFalse(frame.sameAs(frame(area)));

		Object popped = touchABubble(area);
		// After 1200 ms the popped bubble has left the lists while the total is back to seven, so
		// a new bubble took its place.
		phone.waitFor(1200);
		List<Object> after = bubbles(area);
		assertFalse(after.contains(popped));
		assertEquals(3 + 4, after.size());
	}

	@Test
	public void touchOnABubblePopsItWithARingToneFromTheCacheAndBesidePopsNothing() {
		toGame();
		PlayArea area = area(R.id.game_play_container);
		int[] at = new int[2];
		area.getLocationInWindow(at);
		// A touch one pixel in from the area's corner, turned into window coordinates with
		// getLocationInWindow, plays no ring tone.
		phone.touch(at[0] + 1, at[1] + 1);
		phone.waitFor(200);
		assertEquals(0, ringTonesPlayed().size());

		List<Integer> cached = new ArrayList<>();
		for (SoundsRingTones ringTone : SoundsRingTones.values()) {
			// Loading each ring tone through the cache gives the ids it holds; the one played on a
			// pop must be among them.
			cached.add(SoundPoolCache.INSTANCE.load(ringTone.getSoundResourceId()));
		}
		Object bubble = touchABubble(area);
		phone.waitFor(200);
		assertTrue(field(bubble, "popped"));
		PlayColorfulStarsImage stars = field(bubble, "playColorfulStarsImage");
		assertTrue(stars.isSplashActive());
		List<ShadowSoundPool.Playback> played = ringTonesPlayed();
		assertEquals(1, played.size());
		assertTrue(cached.contains(played.get(0).soundId));

		// where two bubbles of one kind overlap, the one drawn last, on top, pops
		synchronized (imageLock()) {
			List<Object> whole = new ArrayList<>();
			for (Object sideways : ReflectionHelpers.<List<Object>>getField(area, "sidewaysPlayImages")) {
				if (!(boolean) field(sideways, "popped")) {
					whole.add(sideways);
				}
			}
			for (Object sideways : whole.subList(0, 2)) {
				// (width - side) / 2 centres the square: a 480 px area with 120 px pictures has a
				// 144 px side, giving x 168.
				ReflectionHelpers.setField(sideways, "x", (area.getWidth() - size(sideways)) / 2);
				ReflectionHelpers.setField(sideways, "y", (area.getHeight() - size(sideways)) / 2);
			}
			// The touch is handled on this thread, which already holds the lock, so the popped
			// flags can be read right after it.
			phone.touch(at[0] + area.getWidth() / 2, at[1] + area.getHeight() / 2);
			assertFalse(field(whole.get(0), "popped"));
			assertTrue(field(whole.get(1), "popped"));
		}
	}

	@Test
	public void animalButtonsPlayTheNextAnimalAndShowItsPictureUntilTheAnimationEnds() {
		toGame();
		ImageView picture = view(R.id.game_animal_sound_effect_image);
		assertEquals(View.GONE, picture.getVisibility());

		phone.tap("game_sound_effect_1");
		phone.waitFor(300);
		AnimalSounds first = shownAnimal(picture);
		assertTrue(soundPool().wasResourcePlayed(first.getSoundEffectId()));

		phone.tap("game_sound_effect_4");
		phone.waitFor(300);
		AnimalSounds second = shownAnimal(picture);
		// The fourth button gives a different animal from the first tap, as each tap moves on to
		// the next animal.
		assertNotEquals(first, second);
		assertTrue(soundPool().wasResourcePlayed(second.getSoundEffectId()));

		// the 1500 ms animation, run by Robolectric's frames
		phone.waitFor(2500);
		assertEquals(View.GONE, picture.getVisibility());
	}

	@Test
	public void jukeboxPlaysSongAfterSongAndNextButtonSkipsToTheNext() {
		toGame();
		// phone.songs lists every song started; one song's length plus 200 ms later a second,
		// different song has begun on its own.
		assertEquals(1, phone.songs.size());
		phone.waitFor(Phone.SONG_DURATION_IN_MILLIS + 200);
		assertEquals(2, phone.songs.size());
		assertNotEquals(phone.songs.get(0), phone.songs.get(1));

		phone.tap("game_jukebox_next_button");
		// The tap starts the next song at once, with no wait.
		assertEquals(3, phone.songs.size());
		// the skipped song was stopped: only the new one goes on to a fourth
		phone.waitFor(Phone.SONG_DURATION_IN_MILLIS + 200);
		assertEquals(4, phone.songs.size());
	}

	@Test
	public void leavingStopsThreadAndMusicAndComingBackBuildsAFreshArea() {
		toGame();
		Thread gameThread = field(area(R.id.game_play_container), "gameThread");
		// By the time back returns, the game thread has ended, and a song's length later no
		// further song has started.
		phone.back();
		assertFalse(gameThread.isAlive());
		int songs = phone.songs.size();
		phone.waitFor(Phone.SONG_DURATION_IN_MILLIS + 200);
		assertEquals(songs, phone.songs.size());

		MenuBackgroundArea returnedTo = area(R.id.menu_background_area_container);
		phone.tap("menu_start_button");
		phone.back();
		MenuBackgroundArea fresh = area(R.id.menu_background_area_container);
		// Going to the game and back again yields a different MenuBackgroundArea with a running
		// thread, so the menu's area is rebuilt on each return.
		assertNotSame(returnedTo, fresh);
		assertTrue(((Thread) field(fresh, "gameThread")).isAlive());
	}

	@Test
	public void leavingWhileTheImagesStillLoadStartsNoThreadAfterwards() throws InterruptedException {
		toMenu();
		PlayArea area;
		// the held lock keeps the area's loading from adding its first bubble
		synchronized (imageLock()) {
			phone.tap("menu_start_button");
			area = (PlayArea) ((ViewGroup) view(R.id.game_play_container)).getChildAt(0);
			for (int waited = 0; waited < 5000 && !(boolean) field(area, "ready"); waited += 100) {
				phone.waitFor(100);
			}
			assertTrue(field(area, "ready"));
			// Leaving happens after the area is ready but before its loading can add a bubble.
			phone.back();
		}
		// Every thread whose class is nested in PlayArea is joined for up to 5 s once the lock is
		// released, so the area's loading has ended before gameThread is checked to be still null.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == PlayArea.class) {
				thread.join(5000);
			}
		}
		assertNull(field(area, "gameThread"));
	}

	/**
	 * Maps the shown drawable back to its animal by the resource id it was created from; fails if
	 * the picture is hidden or matches no animal.
	 */
	private AnimalSounds shownAnimal(ImageView picture) {
		assertEquals(View.VISIBLE, picture.getVisibility());
		int shown = shadowOf(picture.getDrawable()).getCreatedFromResId();
		for (AnimalSounds animal : AnimalSounds.values()) {
			if (animal.getImageResourceId() == shown) {
				return animal;
			}
		}
		throw new AssertionError("No animal's picture is shown");
	}

	/**
	 * Gathers playbacks of every ring tone resource, so a pop counts whichever tone was chosen.
	 */
	private List<ShadowSoundPool.Playback> ringTonesPlayed() {
		List<ShadowSoundPool.Playback> played = new ArrayList<>();
		for (SoundsRingTones ringTone : SoundsRingTones.values()) {
			played.addAll(soundPool().getResourcePlaybacks(ringTone.getSoundResourceId()));
		}
		return played;
	}

	/**
	 * Touches the middle of a bubble that is clear of the buttons and of every other bubble, as a
	 * finger would, while the bubbles are held still.
	 */
	private Object touchABubble(PlayArea area) {
		int[] at = new int[2];
		area.getLocationInWindow(at);
		// Bubbles keep moving, so the scan retries every 100 ms for up to 10 s until one is clear.
		for (int waited = 0; waited < 10000; waited += 100) {
			synchronized (imageLock()) {
				List<Object> bubbles = bubbles(area);
				for (Object bubble : bubbles) {
					int halfSize = size(bubble) / 2;
					int x = (int) field(bubble, "x") + halfSize;
					int y = (int) field(bubble, "y") + halfSize;
					// The centre needs a half side of margin on the left and a whole side at the
					// top, right and bottom, and must lie in exactly one box, the bubble's own.
					if (x > halfSize && x < area.getWidth() - 2 * halfSize && y > 2 * halfSize && y < area.getHeight() - 2 * halfSize
							&& covering(bubbles, x, y) == 1) {
						phone.touch(at[0] + x, at[1] + y);
						return bubble;
					}
				}
			}
			phone.waitFor(100);
		}
		throw new AssertionError("No bubble came clear of the buttons and the other bubbles");
	}

	private static int covering(List<Object> bubbles, int x, int y) {
		int count = 0;
		for (Object bubble : bubbles) {
			int left = field(bubble, "x");
			int top = field(bubble, "y");
			// Edges count as inside, so a box touching the point only at its border still counts
			// as covering it.
			if (x >= left && x <= left + size(bubble) && y >= top && y <= top + size(bubble)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The side of a bubble's square, 1.2 times its picture.
	 */
	private static int size(Object bubble) {
		// The cast truncates: a 61 px picture gives 73, from 73.2.
		return (int) (((int) field(bubble, "bitmapWidth")) * 1.2f);
	}

	/**
	 * Held by the game while it draws, touches or adds bubbles.
	 */
	private static Object imageLock() {
		return ReflectionHelpers.getStaticField(PlayArea.class, "IMAGE_LOCK");
	}

	private static List<Object> bubbles(PlayArea area) {
		synchronized (imageLock()) {
			// A copy is returned, so callers can walk it after the lock is released.
			List<Object> bubbles = new ArrayList<>(ReflectionHelpers.<List<Object>>getField(area, "playImages"));
			bubbles.addAll(ReflectionHelpers.<List<Object>>getField(area, "sidewaysPlayImages"));
			return bubbles;
		}
	}

	private static int count(Bitmap frame, int color) {
		int count = 0;
		for (int x = 0; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight(); y++) {
				if (frame.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}
}
