/*
 * Animates rising bubbles behind the menu on a `SurfaceView`. When the surface is created, it
 * reads the container's size, marks itself ready, and starts a background thread. That thread
 * reads four radius dimensions, queues 24 bubbles with start times 500 ms apart, and calls `begin`
 * to start a `MenuGameThread`. `updatePlayArea` paints the background colour and draws each active
 * bubble. It replaces each inactive bubble with a new one added from a short-lived thread. When
 * the surface is destroyed, `stopSafely` clears `ready`, stops sounds and joins the draw thread.
 * `IMAGE_LOCK` guards the bubble list, and the instance monitor guards `begin` and `stopSafely`.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolPlayer;
import au.com.veltelor.android.babygames.bubblepop.ui.menu.MenuActivity;
import au.com.veltelor.android.babygames.bubblepop.ui.menu.MenuBubbleImage;
import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MenuBackgroundArea extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Must stay at or below the 27 radii listed in `initializeAllImages`; above that, `remove(0)`
	 * runs out of elements.
	 */
	public static final int TOTAL_UP_IMAGES = 24;	
	/**
	 * The first bubble starts at T, the next at T+500, and the 24th at T+11500 ms.
	 */
	public static final int GAP_BETWEEN_START_TIMES_UP = 500;
	/**
	 * Static, so a single lock is shared by every instance of this view.
	 */
	private static final Object IMAGE_LOCK = new Object();
	
	private boolean ready = false;
	private MenuGameThread gameThread;
	private int truWidth;
	private int truHeight;
	private MenuActivity activity;
	private List<MenuBubbleImage> menuBubbleImages;
	private ViewGroup gamePlayContainer;
	private final SoundPoolPlayer soundPoolPlayer;

	private int menu_bubbles_tiny_radius;
	private int menu_bubbles_small_radius;
	private int menu_bubbles_medium_radius;
	private int menu_bubbles_big_radius;
	
	public MenuBackgroundArea(final MenuActivity activity, ViewGroup gamePlayContainer) {
		super(activity);		
		
		this.activity = activity;
		this.gamePlayContainer = gamePlayContainer;
		this.soundPoolPlayer = new SoundPoolPlayer(activity);

		SurfaceHolder holder = getHolder();
		setBackgroundColor(getResources().getColor(R.color.game_background));		
		holder.addCallback(this);		

		// This second call overrides the first, so the view's background ends up transparent.
		setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		
		setFocusable(true);
	}

	/**
	 * Synchronized with `stopSafely`, so the `ready` check and the thread creation cannot
	 * interleave with a teardown.
	 */
	private synchronized void begin() {
		// The surface may have gone while the bubbles loaded: stopSafely has run, so no thread starts.
		if (!ready) {
			return;
		}
		gameThread = new MenuGameThread(this, getHolder());
		
		// start the game loop thread
		if (!gameThread.isRunning()) {
			gameThread.setRunning(true);
			gameThread.start();
		}
	}
	
	public boolean isValid()  {
		return activity != null && gameThread != null && ready;
	} 
	
	public void updatePlayArea(final Canvas canvas) {
		// `ready` is false until `surfaceCreated` has assigned `menuBubbleImages`, so the list is
		// never null past this check.
		if (ready) {
			// The black fill is immediately painted over by the background colour.
			canvas.drawColor(Color.BLACK);

			drawBackground(canvas);
			
			// Other threads add bubbles under the same lock. Removing through the iterator is what
			// lets an inactive bubble be dropped mid-loop.
			synchronized (IMAGE_LOCK) {			
				final Iterator<MenuBubbleImage> menuBubbleImageIterator = menuBubbleImages.iterator();
				while (menuBubbleImageIterator.hasNext()) {
					final MenuBubbleImage menuBubbleImage = menuBubbleImageIterator.next();
					if (menuBubbleImage.isActive()) {
						menuBubbleImage.draw(canvas);
					} else {
						menuBubbleImageIterator.remove();
						
						// The replacement is built on its own thread. Its `addNewPoppingImage`
						// blocks on `IMAGE_LOCK` until this loop finishes, so each removed bubble
						// is replaced one-for-one on a later frame.
						new Thread() {
							public void run() {
								
								
								// The clock modulo 4 picks the size: a time ending in 1234 gives
								// 2, which means a medium bubble.
								final long mod = (System.currentTimeMillis() % 4);
								
								final int radius;
								if (mod == 0) {
									radius = menu_bubbles_tiny_radius;
								} else if (mod == 1) {
									radius = menu_bubbles_small_radius;
								} else if (mod == 2) {
									radius = menu_bubbles_medium_radius;
								} else {
									radius = menu_bubbles_big_radius;
								}
								
								addNewPoppingImage(System.currentTimeMillis(), radius);
							}
						}.start();
					}
				}
			}
		}
	}
	
	private void drawBackground(final Canvas c) {
		final int color = getResources().getColor(R.color.game_background);
		c.drawColor(color);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {		
	}
	
	/**
	 * `ready` is cleared first, so `updatePlayArea` stops drawing and a pending `begin` returns
	 * early. `join` waits for the draw thread to finish. If interrupted, the loop retries until it
	 * succeeds. Nulling `gameThread` makes `isValid` return false.
	 */
	public synchronized void stopSafely() {
		ready = false;
		
		boolean retry = true;
		while (retry) {
			try {
				this.soundPoolPlayer.stopAll();
				
				if (gameThread != null) {
					gameThread.setRunning(false);
					gameThread.join();
				}
				
				retry = false;
				ready = false;
				gameThread = null;				
			} catch (final InterruptedException e) {				
				Log.w(this.getClass().getName(), "Could not shut down game thread yet with message [" + e.getMessage() + "]... Re-trying again.");
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With no activity or no window manager, nothing is set up: `ready` stays false and no
		// thread starts.
		if (activity != null) {		
		
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = activity.getWindowManager();
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				display.getMetrics(metrics);
	
				gamePlayContainer.measure(display.getWidth(), display.getHeight());
				// Bubbles later start at an x within `truWidth` and at y equal to `truHeight`, the
				// container's bottom.
				truWidth = gamePlayContainer.getWidth();
				truHeight = gamePlayContainer.getHeight();

				menuBubbleImages = new ArrayList<MenuBubbleImage>();
				// The list is created before `ready` is set, so drawing never sees a null list.
				ready = true;
				
				// Loading and queueing happen off the calling thread. `initializeAllImages` calls
				// `begin` itself once it is done.
				new Thread() {
					public void run() {
						initializeAllImages();
					}				
				}.start();					
			}
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopSafely();
	}
	
	private void initializeAllImages() {
		this.menu_bubbles_tiny_radius = activity.getResources().getDimensionPixelSize(R.dimen.menu_bubbles_tiny_radius);
		this.menu_bubbles_small_radius = activity.getResources().getDimensionPixelSize(R.dimen.menu_bubbles_small_radius);
		this.menu_bubbles_medium_radius = activity.getResources().getDimensionPixelSize(R.dimen.menu_bubbles_medium_radius);
		this.menu_bubbles_big_radius = activity.getResources().getDimensionPixelSize(R.dimen.menu_bubbles_big_radius);
		
		final List<Integer> allRadiuses = new ArrayList<Integer>(Arrays.asList(
				menu_bubbles_tiny_radius, menu_bubbles_tiny_radius, menu_bubbles_tiny_radius, menu_bubbles_tiny_radius, menu_bubbles_tiny_radius, menu_bubbles_tiny_radius,
				menu_bubbles_small_radius, menu_bubbles_small_radius, menu_bubbles_small_radius, menu_bubbles_small_radius, menu_bubbles_small_radius, menu_bubbles_small_radius, menu_bubbles_small_radius,
				menu_bubbles_medium_radius, menu_bubbles_medium_radius, menu_bubbles_medium_radius, menu_bubbles_medium_radius, menu_bubbles_medium_radius, menu_bubbles_medium_radius, menu_bubbles_medium_radius,
				menu_bubbles_big_radius, menu_bubbles_big_radius, menu_bubbles_big_radius, menu_bubbles_big_radius, menu_bubbles_big_radius, menu_bubbles_big_radius, menu_bubbles_big_radius));
		Collections.shuffle(allRadiuses);
		
		long startTimeInMillis = System.currentTimeMillis();		

		final List<Integer> upImageRadiuses = new ArrayList<Integer>();
		for (int i = 0; i < TOTAL_UP_IMAGES; i++) {
			// Taking the head of the shuffled list 24 times picks a random 24 of the 27 radii: 6
			// tiny plus 7 each of small, medium and big.
			Integer radius = allRadiuses.remove(0);
			upImageRadiuses.add(radius);
		}
		
		for (final Integer radius : upImageRadiuses) {
			addNewPoppingImage(startTimeInMillis, radius);
			startTimeInMillis += GAP_BETWEEN_START_TIMES_UP;
		}
		
		// The draw thread starts only after the initial bubbles are queued, and only while the
		// surface is still there.
		begin();		
	}
	
	/**
	 * Examples: with `truWidth` 1080 and a small radius of 40, `availableWidth` is 1000 and
	 * `startX` falls in 40..1039. That range keeps a small bubble's centre at least one small
	 * radius from either edge.
	 */
	private void addNewPoppingImage(final long startTimeInMillis, final int radius) {

		// This local copy shadows the field of the same name and is reread from resources on every
		// call.
		final int menu_bubbles_small_radius = getResources().getDimensionPixelSize(R.dimen.menu_bubbles_small_radius);
		
		final int availableWidth = truWidth - 2 * menu_bubbles_small_radius;
		final int startX = (int) ((Math.random() * availableWidth) + menu_bubbles_small_radius);
		final MenuBubbleImage menuBubbleImage = new MenuBubbleImage(startX, truHeight, radius, new PlayImageDisappearedGeneralListener(), startTimeInMillis);

		synchronized (IMAGE_LOCK) {					
			menuBubbleImages.add(menuBubbleImage);							
		}
	}	
	
	/**
	 * Its `onEvent` is empty, so a bubble disappearing triggers nothing here. Removal is handled
	 * by the `isActive` check in `updatePlayArea`.
	 */
	private class PlayImageDisappearedGeneralListener implements GeneralListener {

		public PlayImageDisappearedGeneralListener() {
			// do nothing
		}
		
		@Override
		public void onEvent() {
			
		}		
		
	}	

}
