/*
 * Stand-in for the phone around the game under Robolectric, for the start and the tests alike. It
 * does the host's part that Robolectric lacks: Play services installed, the store's billing service
 * bound for its intent, media that plays (SurfaceShadow gives the surfaces). It starts the launcher
 * activity as the home screen would and each activity that the game asks for, answers the store's
 * purchase screen as an unpaid user, and lets a user tap, touch, wait and go back.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolCache;
import au.com.veltelor.android.babygames.bubblepop.utils.ThreadUtils;

import com.android.vending.billing.StoreBillingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class Phone {

	public static final int SONG_DURATION_IN_MILLIS = 2000;
	private static final long STEP_IN_MILLIS = 20;

	public final StoreBillingService store;
	/** The raw resource of each media player created, in order. */
	public final List<String> songs = new ArrayList<>();
	/** Each activity intent that the game started, in order. */
	public final List<Intent> started = new ArrayList<>();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private final List<String> news = new ArrayList<>();
	private ShadowActivity.IntentSenderRequest answeredPurchase;
	private int toastsReported;

	public Phone() {
		// frames come as the clock moves, so that animations take their time
		ShadowChoreographer.setPaused(true);
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(playServices);

		store = new StoreBillingService(app);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing, new ComponentName("com.android.vending", "billing"), store);

		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			String uri = ReflectionHelpers.getField(source, "dataSource");
			String song = app.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(uri).getLastPathSegment()));
			songs.add(song);
			news.add("music " + song);
			return new ShadowMediaPlayer.MediaInfo(SONG_DURATION_IN_MILLIS, 0);
		});
	}

	/**
	 * Starts the manifest's launcher activity, as the home screen does.
	 */
	public void launch() {
		show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public Activity current() {
		return screens.peek().get();
	}

	public void tap(String idName) {
		current().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName())).performClick();
		follow();
	}

	/**
	 * A finger put down and lifted at a point of the window.
	 */
	public void touch(int x, int y) {
		View window = current().getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		follow();
	}

	/**
	 * This calls finish() directly, so an activity's onBackPressed is never run, unlike Android,
	 * where the back key goes through onBackPressed.
	 */
	public void back() {
		current().finish();
		follow();
	}

	/**
	 * Both clocks move: the real one, for the game's threads, and the main looper's.
	 */
	public void waitFor(long millis) {
		for (long waited = 0; waited < millis; waited += STEP_IN_MILLIS) {
			ThreadUtils.sleepSafely(STEP_IN_MILLIS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_IN_MILLIS));
			follow();
		}
	}

	/**
	 * Leaves the game: the screen in front pauses, and every screen goes.
	 */
	public void close() {
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		while (!screens.isEmpty()) {
			screens.pop().destroy();
		}
	}

	/**
	 * What the screen shows: the surfaces' last frames under the window's views.
	 */
	public Bitmap screen() {
		View window = current().getWindow().getDecorView();
		Bitmap views = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(views));
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		drawSurfaces(window, canvas);
		canvas.drawBitmap(views, 0, 0, null);
		return screen;
	}

	/**
	 * The toasts, started activities and intents, and sounds since the last report.
	 */
	public String report() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsReported < toasts.size(); toastsReported++) {
			news.add("toast \"" + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsReported)), "text") + "\"");
		}
		ShadowSoundPool soundPool = shadowOf(SoundPoolCache.INSTANCE.getSoundPool());
		for (Field raw : R.raw.class.getFields()) {
			int played = soundPool.getResourcePlaybacks(ReflectionHelpers.getStaticField(raw)).size();
			for (int i = 0; i < played; i++) {
				news.add("sound " + raw.getName());
			}
		}
		soundPool.clearPlayed();
		String report = String.join(", ", news);
		news.clear();
		return report;
	}

	private void show(Intent intent) {
		ActivityController<? extends Activity> below = screens.peek();
		if (below != null) {
			below.pause();
		}
		try {
			screens.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (below != null) {
			below.stop();
		}
	}

	/**
	 * Brings up what the game asked for since the last step, and takes away what it finished.
	 */
	private void follow() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(intent);
			news.add("started " + intent);
			ComponentName component = intent.getComponent();
			// An intent for another package, or with no component, is only recorded, unlike
			// Android, which would open the app that handles it.
			if (component != null && component.getPackageName().equals(app.getPackageName())) {
				show(intent);
			}
		}
		for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
			if (screen.get().isFinishing()) {
				if (screen == screens.peek()) {
					screen.pause();
					screens.pop();
					if (!screens.isEmpty()) {
						screens.peek().restart().resume();
					}
					screen.stop();
				} else {
					screens.remove(screen);
				}
				screen.destroy();
			}
		}
		ShadowActivity.IntentSenderRequest purchase = shadowOf(current()).getLastIntentSenderRequest();
		if (purchase != null && purchase != answeredPurchase) {
			answeredPurchase = purchase;
			news.add("purchase screen left unpaid");
			shadowOf(current()).callOnActivityResult(purchase.requestCode, Activity.RESULT_CANCELED, store.cancelledPurchase());
		}
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if (view instanceof SurfaceView) {
			Bitmap frame = ((SurfaceShadow) Shadow.extract(view)).getFrame();
			if (frame != null) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
			}
		}
	}
}
