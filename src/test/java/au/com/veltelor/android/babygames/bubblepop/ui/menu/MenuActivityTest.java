/*
 * Drives the menu through Phone: its rising background of bubbles, the start and sound buttons,
 * the rating questions and on which opens they show, the in-app upgrade through phone.store, and
 * the ring tones the cache holds. Stored settings are read through a fresh BubblePreferences over
 * the application context, so the values checked are the stored ones. The purchase tests count
 * toasts to know when the menu has finished handling an unlock.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import au.com.veltelor.android.babygames.bubblepop.PhoneTestBase;
import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolCache;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundsRingTones;
import au.com.veltelor.android.babygames.bubblepop.ui.game.GameActivity;
import au.com.veltelor.android.babygames.bubblepop.ui.game.MenuBackgroundArea;
import au.com.veltelor.android.babygames.bubblepop.utils.BubblePreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MenuActivityTest extends PhoneTestBase {

	/**
	 * Toast text shown each time an unlock is enabled.
	 */
	private static final String UPGRADE_ENABLED = "Your Upgrade is enabled!";

	@Test
	public void backgroundRisesTwentyFourBubblesOfFourRadiiFrameAfterFrameAndReplacesRisenOnes() {
		toMenu();
		MenuBackgroundArea area = area(R.id.menu_background_area_container);
		phone.waitFor(500);

		List<MenuBubbleImage> first = bubbles(area);
		// The 24 widths form exactly the set of the four radius dimensions, so each size is in
		// use.
		assertEquals(24, first.size());
		Set<Integer> radii = new HashSet<>();
		for (MenuBubbleImage bubble : first) {
			radii.add(field(bubble, "bitmapWidth"));
		}
		Resources resources = phone.current().getResources();
		assertEquals(Set.of(resources.getDimensionPixelSize(R.dimen.menu_bubbles_tiny_radius),
				resources.getDimensionPixelSize(R.dimen.menu_bubbles_small_radius),
				resources.getDimensionPixelSize(R.dimen.menu_bubbles_medium_radius),
				resources.getDimensionPixelSize(R.dimen.menu_bubbles_big_radius)), radii);

		Bitmap frame = frame(area);
		phone.waitFor(300);
		assertFalse(frame.sameAs(frame(area)));

		// the slowest bubble has risen away after 20 s
		for (int waited = 0; waited < 21000 && bubbles(area).containsAll(first); waited += 200) {
			phone.waitFor(200);
		}
		phone.waitFor(200);
		assertFalse(bubbles(area).containsAll(first));
		assertEquals(24, bubbles(area).size());

		Thread thread = field(area, "gameThread");
		phone.tap("menu_start_button");
		// Starting the game stops the background's thread before the tap returns.
		assertFalse(thread.isAlive());
	}

	@Test
	public void startButtonOpensTheGame() {
		toMenu();
		phone.tap("menu_start_button");
		assertTrue(phone.current() instanceof GameActivity);
	}

	@Test
	public void soundButtonFlipsTheStoredSettingAndTheGameFollowsIt() {
		toMenu();
		ImageButton sound = view(R.id.menu_sound_button);
		assertEquals(R.drawable.menu_sounds_currently_on, shadowOf(sound.getDrawable()).getCreatedFromResId());

		phone.tap("menu_sound_button");
		assertEquals("You have just turned OFF music during the game.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.menu_sounds_currently_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
		assertFalse(new BubblePreferences(RuntimeEnvironment.getApplication()).isPlaySound());
		phone.tap("menu_start_button");
		// With sound off, the game hides the jukebox's next button and starts no song.
		assertEquals(View.GONE, view(R.id.game_jukebox_next_button).getVisibility());
		assertTrue(phone.songs.isEmpty());

		phone.back();
		phone.tap("menu_sound_button");
		assertEquals("You have just turned ON music during the game.", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.menu_sounds_currently_on, shadowOf(sound.getDrawable()).getCreatedFromResId());
		phone.tap("menu_start_button");
		assertEquals(View.VISIBLE, view(R.id.game_jukebox_next_button).getVisibility());
		assertEquals(1, phone.songs.size());
	}

	@Test
	public void rateButtonAsksIfLikedThenSendsToTheStorePage() {
		toMenu();
		phone.tap("menu_rate_button");
		assertEquals(R.string.dialog_as_if_liked_question, question());

		phone.tap("dialog_as_if_liked_tick");
		// A tick on the first question leads to the second; a cross there closes the overlay and
		// leaves rating on.
		assertEquals(R.string.dialog_direct_to_rate_question, question());
		phone.tap("dialog_as_if_liked_cross");
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());
		assertTrue(preferences().isRatingShown());

		phone.tap("menu_rate_button");
		phone.tap("dialog_as_if_liked_tick");
		phone.tap("dialog_as_if_liked_tick");
		// Two ticks end on an ACTION_VIEW intent for the app's store page, the last one Phone
		// recorded, and turn rating off.
		Intent store = phone.started.get(phone.started.size() - 1);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=au.com.veltelor.android.babygames.bubblepop", store.getDataString());
		assertFalse(preferences().isRatingShown());
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());
	}

	@Test
	public void ratingIsAskedOnOpensNineTwelveFifteenUntilTurnedOff() {
		// Counting one open for the launch and one per return from the game, opens run 3, 6, 9,
		// 10, 12, 15: the question shows on 9 and 12, and once turned off not on 15.
		preferences().incrementTimesOpened();
		preferences().incrementTimesOpened();
		toMenu();
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());

		openAgainAfter(2);
		assertEquals(6, preferences().getTimesOpened());
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());

		openAgainAfter(2);
		assertEquals(R.string.dialog_as_if_liked_question, question());
		// Tapping the overlay itself dismisses the question without an answer, so rating stays on
		// and is asked again at 12.
		phone.tap("menu_overlay_container");
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());

		openAgainAfter(0);
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());

		openAgainAfter(1);
		assertEquals(12, preferences().getTimesOpened());
		assertEquals(R.string.dialog_as_if_liked_question, question());
		phone.tap("dialog_as_if_liked_cross");
		assertFalse(preferences().isRatingShown());
		// A cross on the first question turns rating off and hides the rate button as well.
		assertEquals(View.GONE, view(R.id.menu_rate_button_container).getVisibility());

		openAgainAfter(2);
		assertEquals(15, preferences().getTimesOpened());
		assertEquals(View.GONE, view(R.id.menu_overlay_container).getVisibility());
	}

	@Test
	public void upgradeStartsTheStorePurchaseScreenAndUnpaidUnlocksNothing() {
		Activity menu = toMenu();
		phone.tap("menu_upgrade_button");

		ShadowActivity.IntentSenderRequest purchase = shadowOf(menu).getLastIntentSenderRequest();
		// 1001 is the request code the purchase screen is started with; the result in the next
		// test comes back under the same code.
		assertEquals(1001, purchase.requestCode);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(owned().isEmpty());
	}

	@Test
	public void ownedOrBoughtUnlockIsEnabledAndConsumed() throws Exception {
		Activity menu = toMenu();
		// An unlock the store already records is enabled by the upgrade button at once, with no
		// purchase screen, and then consumed.
		phone.store.recordPurchase("unlock_0001");
		phone.tap("menu_upgrade_button");
		assertNull(shadowOf(menu).getLastIntentSenderRequest());
		assertEquals(UPGRADE_ENABLED, ShadowToast.getTextOfLatestToast());
		waitForConsumption(2);

		phone.tap("menu_upgrade_button");
		String purchaseData = phone.store.recordPurchase("unlock_0001");
		// A bought unlock comes back through onActivityResult with the store's purchase data under
		// INAPP_PURCHASE_DATA.
		shadowOf(menu).callOnActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData));
		assertEquals(UPGRADE_ENABLED, ShadowToast.getTextOfLatestToast());
		// Two toasts per handled unlock: four after the second, and again nothing stays owned.
		waitForConsumption(4);
	}

	@Test
	public void withoutPlayServicesUpgradeDoesNothing() {
		// Without the Play services package GooglePlayServicesUtil reports the service missing;
		// the upgrade button then starts nothing and shows no toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
		Activity menu = toMenu();
		phone.tap("menu_upgrade_button");
		assertNull(shadowOf(menu).getLastIntentSenderRequest());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void menuPreloadsEveryRingTone() {
		toMenu();
		for (SoundsRingTones ringTone : SoundsRingTones.values()) {
			assertNotNull(SoundPoolCache.INSTANCE.load(ringTone.getSoundResourceId()));
		}
	}

	/**
	 * Records opens directly in the stored settings, then goes to the game and back to the menu.
	 */
	private void openAgainAfter(int opensElsewhere) {
		for (int i = 0; i < opensElsewhere; i++) {
			preferences().incrementTimesOpened();
		}
		phone.tap("menu_start_button");
		phone.back();
	}

	private int question() {
		ViewGroup overlay = view(R.id.menu_overlay_container);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The question is the first child of the overlay's first child; any text other than the
		// first question is taken as the second.
		String question = ((TextView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0)).getText().toString();
		return question.equals(phone.current().getString(R.string.dialog_as_if_liked_question))
				? R.string.dialog_as_if_liked_question : R.string.dialog_direct_to_rate_question;
	}

	private void waitForConsumption(int toasts) {
		// Polls up to 2 s in 100 ms steps, since the toasts can come after the tap returns.
		for (int waited = 0; waited < 2000 && ShadowToast.shownToastCount() < toasts; waited += 100) {
			phone.waitFor(100);
		}
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(owned().isEmpty());
	}

	private List<String> owned() {
		// Asks the store, with API version 3, for this package's in-app purchases and reads their
		// item list.
		return phone.store.getPurchases(3, "au.com.veltelor.android.babygames.bubblepop", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private static BubblePreferences preferences() {
		return new BubblePreferences(RuntimeEnvironment.getApplication());
	}

	private static List<MenuBubbleImage> bubbles(MenuBackgroundArea area) {
		// Copied under the background area's static IMAGE_LOCK so the list is read whole.
		synchronized (ReflectionHelpers.getStaticField(MenuBackgroundArea.class, "IMAGE_LOCK")) {
			return new ArrayList<>(ReflectionHelpers.<List<MenuBubbleImage>>getField(area, "menuBubbleImages"));
		}
	}
}
