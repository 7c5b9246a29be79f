/*
 * Runs the main menu screen: a start button that opens GameActivity, a sound toggle saved in
 * preferences, an upgrade purchase button and an optional rating prompt shown inside an overlay
 * container. onCreate wires the buttons, preloads every ringtone sound on a background thread and
 * sets up the rate button and billing. Each onResume builds a new animated background, counts the
 * open, clears the overlay, refreshes the sound icon and may show the rating prompt; onPause stops
 * that background. The billing registry is created, used and released under a shared static lock
 * from lifecycle callbacks and the purchase listener.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.billing.BillingRegistry_V2;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolCache;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundsRingTones;
import au.com.veltelor.android.babygames.bubblepop.ui.AbstractBubblePopActivity;
import au.com.veltelor.android.babygames.bubblepop.ui.game.GameActivity;
import au.com.veltelor.android.babygames.bubblepop.ui.game.MenuBackgroundArea;
import au.com.veltelor.android.babygames.bubblepop.utils.BubblePopLogger;
import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MenuActivity extends AbstractBubblePopActivity {

	/**
	 * Once there have been at least 9 opens, the rating prompt comes back on every multiple of
	 * this count, so on opens 9, 12, 15 and so on.
	 */
	public static final int INTERVAL_FOR_RATING_REQUESTS = 3;

	/**
	 * Static lock held while billingRegistryV2 is created, released, given activity results or
	 * asked to consume a purchase.
	 */
	private static final Object BILLING_REGISTRY_ACCESS_LOCK = new Object();

	/**
	 * Replaced on every onResume and stopped in onPause.
	 */
	private MenuBackgroundArea menuBackgroundArea;

	private ViewGroup menu_background_area_container;
	private ViewGroup menu_overlay_container;
	private ImageButton menu_rate_button;
	private ImageButton menu_sound_button;
	private View menu_upgrade_button;

	private View menu_rate_button_container;

	/**
	 * Stays null when Google Play services are unavailable, and is set back to null by cleanup in
	 * onDestroy.
	 */
	private BillingRegistry_V2 billingRegistryV2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		menu_background_area_container = findViewById(R.id.menu_background_area_container);
		menu_overlay_container = findViewById(R.id.menu_overlay_container);

		// Tapping the overlay's backdrop closes whichever dialog is currently in it.
		menu_overlay_container.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMenuOverlay();
			}

		});

		menu_rate_button_container = findViewById(R.id.menu_rate_button_container);
		menu_rate_button = findViewById(R.id.menu_rate_button);

		menu_sound_button = findViewById(R.id.menu_sound_button);
		menu_sound_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the saved preference, and the icon is then reloaded from preferences so
				// the button shows what was saved.
				boolean newPlaySound = !getBubblePreferences().isPlaySound();
				getBubblePreferences().setPlaySound(newPlaySound);
				if (newPlaySound) {
					Toast.makeText(
							MenuActivity.this,
							"You have just turned ON music during the game.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							MenuActivity.this,
							"You have just turned OFF music during the game.",
							Toast.LENGTH_SHORT).show();
				}
				initializeSoundButtonImage();
			}

		});

		menu_upgrade_button = findViewById(R.id.menu_upgrade_button);
		menu_upgrade_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// billing is only set up when Google Play services are available
				if (billingRegistryV2 != null) {
					billingRegistryV2.doPurchaseUnlock();
				}
			}

		});

		// ensure that the sounds are pre-loaded (in the background)
		new Thread() {

			@Override
			public void run() {
				// Runs off the UI thread so that loading every ringtone's sound does not hold up
				// the menu appearing.
				for (SoundsRingTones ringTones : SoundsRingTones.values()) {
					SoundPoolCache.INSTANCE.preLoad(MenuActivity.this, ringTones.getSoundResourceId());
				}
			}

		}.start();

		View menu_start_button = findViewById(R.id.menu_start_button);
		menu_start_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent startIntent = new Intent(MenuActivity.this, GameActivity.class);
				MenuActivity.this.startActivity(startIntent);
			}

		});

		initializeRateButton();
		setupBillingRegistry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new background view is built on each resume; removeAllViews first means the container
		// holds only this one.
		menuBackgroundArea = new MenuBackgroundArea(this,
				menu_background_area_container);
		menu_background_area_container.removeAllViews();
		menu_background_area_container.addView(menuBackgroundArea);
		// Counted before showRatingRequestIfRequired, so the open that is happening now is part of
		// the interval check.
		getBubblePreferences().incrementTimesOpened();
		hideMenuOverlay();
		initializeSoundButtonImage();
		showRatingRequestIfRequired();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// menuBackgroundArea is always set here because onResume runs before onPause.
		menuBackgroundArea.stopSafely();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cleanupBillingActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BubblePopLogger.i("MenuActivity#onActivityResult started");
		super.onActivityResult(requestCode, resultCode, data);
		// Purchase-flow results are passed on only while a registry exists; otherwise only the
		// base class handles them.
		synchronized (BILLING_REGISTRY_ACCESS_LOCK) {
			if (billingRegistryV2 != null) {
				BubblePopLogger.i("MenuActivity#onActivityResult delegating to BillingRegistry#handleActivityResult");
				billingRegistryV2.handleActivityResult(requestCode, resultCode, data);
			}
		}
		BubblePopLogger.i("MenuActivity#onActivityResult finished");
	}

	/**
	 * Releases the registry and clears the field under the lock, so calling it more than once does
	 * nothing after the first call.
	 */
	private void cleanupBillingActivity() {
		synchronized (BILLING_REGISTRY_ACCESS_LOCK) {
			if (billingRegistryV2 != null) {
				billingRegistryV2.cleanup();
				billingRegistryV2 = null;
			}
		}
	}

	private void setupBillingRegistry() {
		// Billing is set up only when Play services report SUCCESS; otherwise the field stays null
		// and the upgrade button has no effect.
		int availabilityFlag = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (availabilityFlag == ConnectionResult.SUCCESS) {
			// Any earlier registry is released before a new one is made, so at most one is live at
			// a time.
			cleanupBillingActivity();
			synchronized (BILLING_REGISTRY_ACCESS_LOCK) {

				// MyPurchasedListener shows a toast and then consumes the purchase, while the
				// second listener only shows the same toast.
				billingRegistryV2 = new BillingRegistry_V2(this, new MyPurchasedListener(),
						new GeneralListener() {

							@Override
							public void onEvent() {
								Toast.makeText(MenuActivity.this, "Your Upgrade is enabled!",
										Toast.LENGTH_LONG).show();
							}

						});

				// Called while the lock is still held, so other locked callers cannot reach the
				// registry before it is initialized.
				billingRegistryV2.initialize();
			}
		}
	}

	/**
	 * Example: with the prompt still enabled, 9 opens gives 9 % 3 == 0 and the dialog shows, 10
	 * opens does not, and 12 opens does.
	 */
	private void showRatingRequestIfRequired() {
		boolean isRatingShown = getBubblePreferences().isRatingShown();
		if (isRatingShown) {
			int timesOpened = getBubblePreferences().getTimesOpened();
			if (timesOpened >= 9 && timesOpened % MenuActivity.INTERVAL_FOR_RATING_REQUESTS == 0) {
				askIfLiked();
			}
		}
	}

	/**
	 * Shows and wires the rate button only while isRatingShown is true. It runs again after
	 * disableRating so the button's visibility follows the new preference.
	 */
	public void initializeRateButton() {
		boolean ratingShown = getBubblePreferences().isRatingShown();
		if (ratingShown) {
			menu_rate_button_container.setVisibility(View.VISIBLE);
			menu_rate_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					askIfLiked();
				}

			});
		} else {
			menu_rate_button_container.setVisibility(View.GONE);
		}
	}

	/**
	 * First step of the prompt: the cross disables rating and closes the overlay, while the tick
	 * moves on to the store step.
	 */
	private void askIfLiked() {
		View askIfLikedView = getLayoutInflater().inflate(
				R.layout.dialog_as_if_liked, null);
		menu_overlay_container.addView(askIfLikedView);
		menu_overlay_container.setVisibility(View.VISIBLE);

		View dialog_as_if_liked_cross = askIfLikedView
				.findViewById(R.id.dialog_as_if_liked_cross);
		View dialog_as_if_liked_tick = askIfLikedView
				.findViewById(R.id.dialog_as_if_liked_tick);

		dialog_as_if_liked_cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getBubblePreferences().disableRating();
				initializeRateButton();
				hideMenuOverlay();
			}

		});

		dialog_as_if_liked_tick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initializeDirectToRateView();
			}

		});
	}

	/**
	 * Second step: clears the overlay and reuses the same cross and tick view IDs. Here the cross
	 * only closes the overlay without disabling rating, so the prompt can return at a later
	 * interval.
	 */
	private void initializeDirectToRateView() {
		View directToRateView = getLayoutInflater().inflate(
				R.layout.dialog_direct_to_rate, null);
		menu_overlay_container.removeAllViews();
		menu_overlay_container.addView(directToRateView);
		menu_overlay_container.setVisibility(View.VISIBLE);

		View dialog_as_if_liked_cross = directToRateView
				.findViewById(R.id.dialog_as_if_liked_cross);
		View dialog_as_if_liked_tick = directToRateView
				.findViewById(R.id.dialog_as_if_liked_tick);

		dialog_as_if_liked_cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideMenuOverlay();
			}

		});

		dialog_as_if_liked_tick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the app's listing through a market URI. Rating is then disabled so the
				// prompt and the rate button do not come back.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri marketUri = Uri.parse("market://details?id=au.com.veltelor.android.babygames.bubblepop");
				intent.setData(marketUri);
				MenuActivity.this.startActivity(intent);
				hideMenuOverlay();
				getBubblePreferences().disableRating();
				initializeRateButton();
			}

		});

	}

	/**
	 * Also removes every child view so the next dialog starts in an empty container.
	 */
	private void hideMenuOverlay() {
		menu_overlay_container.setVisibility(View.GONE);
		menu_overlay_container.removeAllViews();
	}

	private void initializeSoundButtonImage() {
		boolean playSound = getBubblePreferences().isPlaySound();
		if (playSound) {
			menu_sound_button.setImageResource(R.drawable.menu_sounds_currently_on);
		} else {
			menu_sound_button.setImageResource(R.drawable.menu_sounds_currently_off);
		}
	}
	
	/**
	 * Runs when the registry reports a purchase: it shows a toast, then consumes the purchase
	 * while holding the lock.
	 */
	private class MyPurchasedListener implements GeneralListener {

		@Override
		public void onEvent() {
			synchronized (BILLING_REGISTRY_ACCESS_LOCK) {
				Toast.makeText(MenuActivity.this, "Your Upgrade is enabled!",
						Toast.LENGTH_LONG).show();
				billingRegistryV2.doConsume();
			}
		}

	}

}
