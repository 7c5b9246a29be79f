package au.com.veltelor.android.babygames.bubblepop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolCache;
import au.com.veltelor.android.babygames.bubblepop.ui.game.GameActivity;
import au.com.veltelor.android.babygames.bubblepop.ui.menu.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;
import phone.SurfaceShadow;

/**
 * Starts the game as the phone does, from its launcher, and takes it down after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {

	protected Phone phone;

	@Before
	public void startPhone() {
		// the sound cache lives as long as the process, so each test starts it afresh
		SoundPoolCache.INSTANCE.initialize();
		phone = new Phone();
	}

	@After
	public void stopPhone() {
		phone.close();
	}

	protected MenuActivity toMenu() {
		phone.launch();
		// One simulated second lets the bootstrap screen hand over to the menu.
		phone.waitFor(1000);
		assertTrue(phone.current() instanceof MenuActivity);
		return (MenuActivity) phone.current();
	}

	protected GameActivity toGame() {
		toMenu();
		phone.tap("menu_start_button");
		// Waits for the play area's first frame, so a test starts with drawing under way.
		area(R.id.game_play_container);
		return (GameActivity) phone.current();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) phone.current().findViewById(id);
	}

	/**
	 * The area drawn in the container, the SurfaceView that the screen put there, once it has
	 * drawn its first frame.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends SurfaceView> T area(int containerId) {
		// The screen puts its area as the container's only child, at index 0.
		T area = (T) ((ViewGroup) view(containerId)).getChildAt(0);
		// Polls in 100 ms steps for up to 5 s, then fails below if still nothing is drawn.
		for (int waited = 0; waited < 5000 && frame(area) == null; waited += 100) {
			phone.waitFor(100);
		}
		assertNotNull(frame(area));
		return area;
	}

	protected static Bitmap frame(SurfaceView area) {
		// Null until the area has posted a frame.
		return ((SurfaceShadow) Shadow.extract(area)).getFrame();
	}

	protected static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	protected static ShadowSoundPool soundPool() {
		return shadowOf(SoundPoolCache.INSTANCE.getSoundPool());
	}
}
