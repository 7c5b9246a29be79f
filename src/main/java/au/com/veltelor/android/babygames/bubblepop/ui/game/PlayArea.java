/*
 * Runs a game area on a SurfaceView: a sky whose background colour cycles, a sun, clouds, and
 * bubble images that rise from the bottom or cross sideways and pop when touched. When the surface
 * is created, surfaceCreated measures the container and creates empty image lists. A background
 * thread then loads and scales the bitmaps, builds the scene, and calls begin to start a
 * GameThread. Each updatePlayArea call draws one frame and replaces every finished image with a
 * new random one of the same kind. Touches are hit-tested against the same lists. Both paths share
 * the image lists under IMAGE_LOCK, while the ready flag and the synchronized begin and stopSafely
 * keep startup and shutdown apart.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.domain.PoppingImage;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolPlayer;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundsRingTones;
import au.com.veltelor.android.babygames.bubblepop.utils.GeneralListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This surface view holds the game play area and runs the game thread.
 */
public class PlayArea extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Start-time gaps in milliseconds between successive images at startup, so the first images
	 * come in one after another rather than all at once.
	 */
	public static final int GAP_BETWEEN_START_TIMES_SIDEWAYS = 300;
	public static final int GAP_BETWEEN_START_TIMES_UP = 500;
	/**
	 * Number of images of each kind created at startup; each one later removed is replaced by
	 * exactly one new image of the same kind.
	 */
	public static final int TOTAL_UP_IMAGES = 3;
	public static final int TOTAL_SIDEWAY_IMAGES = 4;
	/**
	 * Static, so it is one lock shared by every PlayArea; drawing, adding and touch hit-testing
	 * all hold it while they use the four image lists.
	 */
	private static final Object IMAGE_LOCK = new Object();
	public static final int TIME_BETWEEN_BACKGROUND_CHANGE = 10000;
    
    /**
     * Set true in surfaceCreated and false in stopSafely; begin and updatePlayArea do nothing
     * while it is false.
     */
    private boolean ready = false;
    private final SoundPoolPlayer soundPoolPlayer;
   
    private GameActivity activity;
    private GameThread gameThread;
    
    private ViewGroup gamePlayContainer;
    
    //Width and height of the container view
    private int truWidth;
	private int truHeight;

    //The images that are currently active in the play area, guarded by IMAGE_LOCK
    private List<PlayImage> playImages;

	private List<SidewaysPlayImage> sidewaysPlayImages;

	/**
	 * Same images as the forward lists but newest first, because addFirst is used; touch handling
	 * walks these so the most recently added image is tested first.
	 */
	private LinkedList<PlayImage> reversedPlayImages;
	private LinkedList<SidewaysPlayImage> reversedSidewaysPlayImages;

	private SunImage sunImage;

	private List<AnimatedMenuCloudDoubleImage> doubleClouds;

	private List<AnimatedMenuCloudSingleImage> singleClouds;

	/**
	 * Holds the clock time of the last colour change, not an elapsed time.
	 */
	private long timeSinceLastBackgroundChangeInMillis;

	private GameBackgroundColor gameBackgroundColor;

	private int radiusOfStars;

	private BitmapScalingCalculator bitmapScalingCalculator;

	public PlayArea(GameActivity activity, ViewGroup gamePlayContainer) {
        super(activity);
        this.activity = activity;
        this.gamePlayContainer = gamePlayContainer;
        
        soundPoolPlayer = new SoundPoolPlayer(activity);

        getHolder().addCallback(this);

        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setFocusable(true);
    }
	
	/**
     * Starts the game thread.  
     */
    private synchronized void begin() {
    	// The surface may have gone while the images loaded: stopSafely has run, so no thread starts.
    	if (!ready) {
    		return;
    	}
    	// A fresh GameThread is built on every start, since a Java Thread cannot be started again
    	// once it has run.
    	gameThread = new GameThread(this, getHolder());
    	
    	if (!gameThread.isRunning()) {
			gameThread.setRunning(true);
			gameThread.start();
		}
    }
	
	public boolean isValid() {
		return ((activity != null) && (gameThread != null) && ready);
	}

    /**
     * Paints back to front: black, background colour, sun, clouds, rising images, then sideways
     * images, so sideways images appear on top. This is the same priority touch handling uses.
     */
    public void updatePlayArea(final Canvas canvas) {
        if (ready) {
            canvas.drawColor(Color.BLACK);

            drawBackground(canvas);

            sunImage.draw(canvas, gameBackgroundColor.getSunAlpha());

            for (AnimatedMenuCloudDoubleImage doubleCloud : doubleClouds) {
                doubleCloud.draw(canvas);
            }

            for (AnimatedMenuCloudSingleImage singleCloud : singleClouds) {
                singleCloud.draw(canvas);
            }

            synchronized(IMAGE_LOCK) {
                Iterator<PlayImage> playImageIterator = playImages.iterator();
                while (playImageIterator.hasNext()) {
                    PlayImage playImage = playImageIterator.next();

                    // For a PlayImage, inactive means it has risen for its whole randomised rise
                    // time, or it was popped and its colourful-star splash has ended.
                    if (playImage.isActive()) {
                        playImage.draw(canvas);
                    } else {
                        // Removing through the iterator keeps the loop valid, and removing from
                        // the reversed list stops touches reaching the image. The replacement is
                        // built on a new thread so bitmap loading stays out of the frame, and its
                        // add waits on IMAGE_LOCK until this loop releases it.
                        playImageIterator.remove();
                        reversedPlayImages.remove(playImage);
                        new Thread() {
                            public void run() {
                                addNewPoppingImage(System.currentTimeMillis(), PoppingImage
                                        .getRandom());
                            }
                        }.start();
                    }
                }

                Iterator<SidewaysPlayImage> sidewaysPlayImageIterator = sidewaysPlayImages.iterator();
                while (sidewaysPlayImageIterator.hasNext()) {
                    SidewaysPlayImage sidewaysPlayImage = sidewaysPlayImageIterator.next();

                    if (sidewaysPlayImage.isActive()) {
                        sidewaysPlayImage.draw(canvas);
                    } else {
                        sidewaysPlayImageIterator.remove();
                        reversedSidewaysPlayImages.remove(sidewaysPlayImage);
                        new Thread() {
                            public void run() {
                                addNewSidewaysPoppingImage(System.currentTimeMillis(),
                                        PoppingImage.getRandom());
                            }
                        }.start();
                    }
                }
            }
        }
    }

	private void drawBackground(Canvas canvas) {
		// Parsed every frame from the current colour's string.
		int color = Color.parseColor(gameBackgroundColor.getColorString());
		canvas.drawColor(color);
		
		long now = System.currentTimeMillis();
		
		// Strictly greater: with the last change at 0, a frame at 10000 ms keeps the colour and a
		// frame at 10001 ms switches to the next one.
		if (now - timeSinceLastBackgroundChangeInMillis > TIME_BETWEEN_BACKGROUND_CHANGE) {
			gameBackgroundColor = GameBackgroundColor.getNext();
			timeSinceLastBackgroundChangeInMillis = System.currentTimeMillis();
		}
	}

	/**
     * Use this to stop the threads safely 
     */
    public synchronized void stopSafely() {
    	// Cleared first so that a begin still pending from the loader thread finds ready false and
    	// starts nothing; both methods are synchronized, so begin runs either wholly before this
    	// or wholly after it.
    	ready = false;
    	boolean retry = true;
        // Repeats until join completes without interruption, stopping sounds again on each try, so
        // gameThread has ended when this method returns.
        while (retry) {
            try {
            	soundPoolPlayer.stopAll();
            	if (gameThread != null) {
            		gameThread.setRunning(false);
                    gameThread.join();
            	}
                retry = false;
                ready = false;
                gameThread = null;
            } catch (final InterruptedException e) {
            	Log.w(getClass().getName(), "Could not shut down game thread yet " +
            			"with message [" + e.getMessage() + "]... Re-trying again.");
            }
        }
    }
    
	/**
	 * Measures the play area and prepares the image lists.
	 * Initializes the images and starts the game thread on a background thread.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// Without an activity or window manager there is nothing to measure, so the surface is
		// left idle.
		if (activity == null) {
			return;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = activity.getWindowManager();
		if (windowManager == null) {
			return;
		}
		
		Display display = windowManager.getDefaultDisplay();
	    display.getMetrics(metrics);
	    
	    gamePlayContainer.measure(display.getWidth(), display.getHeight());
	    truWidth = gamePlayContainer.getWidth();
		truHeight = gamePlayContainer.getHeight();
        
        // New lists on every surface creation, so images from an earlier surface are dropped.
        playImages = new ArrayList<PlayImage>();
		reversedPlayImages = new LinkedList<PlayImage>();
		sidewaysPlayImages = new ArrayList<SidewaysPlayImage>();
		reversedSidewaysPlayImages = new LinkedList<SidewaysPlayImage>();
        
        // Set before the images load; frames still cannot be drawn until initializeAllImages calls
        // begin.
        ready = true;
		
        //Run these processes on a background thread
        new Thread() {
        	public void run() {
        		// Bitmap loading and scaling run off the UI thread; the game thread only starts at
        		// the end of this, after every field it draws is set, unless the surface has gone.
        		initializeAllImages();
        	}
        }.start();
	}
    
    /**
     * Order matters here. The scaling calculator must exist before any image is added, the sun
     * must exist before the clouds that are placed from it, and begin comes last so the game
     * thread never sees a half-built scene.
     */
    private void initializeAllImages() {
    	bitmapScalingCalculator = new BitmapScalingCalculator(activity, truWidth, truHeight);
    	bitmapScalingCalculator.initialize();
    	
    	// Radius passed to every image for the stars of its pop splash.
    	radiusOfStars = activity.getResources().getDimensionPixelSize(R.dimen.sea_target_image_splash_radius_of_stars);
    	
    	long startTimeInMillis = System.currentTimeMillis();
    	
    	List<PoppingImage> upImages = new ArrayList<PoppingImage>();
		List<PoppingImage> sidewayImages = new ArrayList<PoppingImage>();
		
		for (int i = 0; i < TOTAL_UP_IMAGES; i++) {
			upImages.add(PoppingImage.getRandom());
		}
		
		for (int i = 0; i < TOTAL_SIDEWAY_IMAGES; i++) {
			sidewayImages.add(PoppingImage.getRandom());
		}
		
		for (PoppingImage poppingImage : upImages) {
			addNewPoppingImage(startTimeInMillis, poppingImage);
			startTimeInMillis += GAP_BETWEEN_START_TIMES_UP;
		}
		
		// startTimeInMillis carries on from the upward loop: with start t, the upward images start
		// at t, t+500 and t+1000, and the sideways images at t+1500, t+1800, t+2100 and t+2400.
		for (PoppingImage poppingImage : sidewayImages) {
			addNewSidewaysPoppingImage(startTimeInMillis, poppingImage);
			startTimeInMillis += GAP_BETWEEN_START_TIMES_SIDEWAYS;
		}
    	
    	// For a 1000 by 2000 area: diameter 200, radius 100, sunX 600, sunY 400.
    	int diameterOfSun = truWidth / 5;
    	int radiusOfSun = diameterOfSun / 2;
    	int sunX = (int) (truWidth * 0.6);
    	int sunY = (int) (truHeight * 0.2);
    	
    	sunImage = new SunImage(radiusOfSun, sunX, sunY, getResources().getColor(R.color.game_sun));
    	
    	initializeClouds();
    	
    	//Reset our background colors
    	timeSinceLastBackgroundChangeInMillis = System.currentTimeMillis();
    	gameBackgroundColor = GameBackgroundColor.DEFAULT;
    	begin(); 	
    }
    
    /**
     * Every cloud size comes from the sun radius. With radius 100, the sun's clouds are 66 high by
     * 150 wide and the middle cloud is 100 by 200. The sun's double cloud sits at sun y plus 120.
     */
    private void initializeClouds() {
    	//Add double cloud just below and left of the sun
    	int sunRadius = sunImage.getRadius();
    	
    	int heightOfSunCloud = (int) (sunRadius * 0.66);
    	int widthOfSunCloud = (int) (sunRadius * 1.5);
		int cloudY = (int) (sunImage.getY() + sunRadius + 
				(sunRadius * 0.2));
    	AnimatedMenuCloudDoubleImage sunsDoubleCloud = new AnimatedMenuCloudDoubleImage(
    			cloudY, heightOfSunCloud, widthOfSunCloud, 
    			sunImage.getStartX() - widthOfSunCloud);
    	
    	//Add double cloud to middle left
    	int heightOfMiddleCloud = sunRadius;
    	int widthOfMiddleCloud = sunRadius * 2;
    	AnimatedMenuCloudDoubleImage middleLeftCloud = new AnimatedMenuCloudDoubleImage (
    			(truHeight / 2), heightOfMiddleCloud, widthOfMiddleCloud, 
    			widthOfMiddleCloud / 2);
    			
    	//Add single cloud level with the sun, to its left
    	
    	AnimatedMenuCloudSingleImage sunSingleCloud = new AnimatedMenuCloudSingleImage(
    			sunImage.getY(), heightOfSunCloud, widthOfSunCloud, 
    			sunImage.getStartX() - (sunRadius * 3));
    	
    	//Add Double cloud to bottom right
    	int widthOfSingleBottomRightCloud = (int) (widthOfMiddleCloud * 1.2);
    	int heightOfSingleBottomRightCloud = (int) (heightOfMiddleCloud * 1.2);
    	AnimatedMenuCloudDoubleImage singleCloudBottomRight = new AnimatedMenuCloudDoubleImage (
    			(int)(truHeight * 0.66), heightOfSingleBottomRightCloud, 
    			widthOfSingleBottomRightCloud, (int)(truWidth - widthOfSingleBottomRightCloud * 2.5));
    			
    			
    	//Add double cloud in middle bottom (centered)
    	AnimatedMenuCloudDoubleImage doubleCloudBottom = new AnimatedMenuCloudDoubleImage(
    			(truHeight - heightOfMiddleCloud), heightOfMiddleCloud, widthOfMiddleCloud, 
    			(int)((truWidth / 2) - (widthOfMiddleCloud * 1.5)));
    	
    	
    	// The cloud lists are filled here, before begin runs, so updatePlayArea can walk them
    	// without the lock.
    	singleClouds = new ArrayList<AnimatedMenuCloudSingleImage>();
    	singleClouds.add(sunSingleCloud);
    	
    	doubleClouds = new ArrayList<AnimatedMenuCloudDoubleImage>();
    	doubleClouds.add(sunsDoubleCloud);
    	doubleClouds.add(middleLeftCloud);
    	doubleClouds.add(singleCloudBottomRight);
    	doubleClouds.add(doubleCloudBottom);
    	
    }
	
	/**
	 * Starts the image at y = truHeight; PlayImage treats y as the top of the bubble, so the image
	 * begins just out of view below the bottom edge. Removal is driven by isActive in
	 * updatePlayArea rather than the disappear listener, and the pop listener plays a random
	 * sound.
	 */
	private void addNewPoppingImage(final long startTimeInMillis, final PoppingImage poppingImage) {
		Bitmap bitmap = bitmapScalingCalculator.loadBitmap(poppingImage.getImageResourceId());
		
		int startX = bitmapScalingCalculator.getRandomColumnX();
		
		PlayImage playImage = new PlayImage(startX, 
				truHeight, //This will start just below the bottom of the screen 
				bitmap,
				new GeneralListener() {
					
						public void onEvent() {
							//Nothing to do when the image disappears
						}
					},  
				new GeneralListener() {
				//Play a random pop sound
				public void onEvent() {
					soundPoolPlayer.playReliably(SoundsRingTones.getRandom().getSoundResourceId());
				}
				
			}, startTimeInMillis, radiusOfStars);
		
		synchronized(IMAGE_LOCK) {
			playImages.add(playImage);
			// Appended for drawing, so the newest image is painted last, and put at the head of
			// the reversed list, so it is hit-tested first.
			reversedPlayImages.addFirst(playImage);
		}
	}
	
	private void addNewSidewaysPoppingImage(final long startTimeInMillis, 
			final PoppingImage poppingImage) {
		
		Bitmap bitmap = bitmapScalingCalculator.loadBitmap(poppingImage.getImageResourceId());
		
		int startY = bitmapScalingCalculator.getRandomRowY();
		
		// Chooses one of the two values by whether the current millisecond count is even.
		boolean inverse = System.currentTimeMillis() % 2 == 0;
		
		SidewaysPlayImage playImage = new SidewaysPlayImage(startY, 
				truWidth, //Width of the screen to travel across
				bitmap,
				new GeneralListener() {
					
						public void onEvent() {
							//Nothing to do when the image disappears
						}
					},  
				new GeneralListener() {
				//Play a random pop sound
				public void onEvent() {
					soundPoolPlayer.playReliably(SoundsRingTones.getRandom().getSoundResourceId());
				}
				
			}, startTimeInMillis, radiusOfStars, inverse);
		
		synchronized(IMAGE_LOCK) {
			sidewaysPlayImages.add(playImage);
			reversedSidewaysPlayImages.addFirst(playImage);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	/**
	 * Stops the game thread and sounds.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopSafely();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retval = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
	            handleActionDown(event);
	            break;
	        case MotionEvent.ACTION_MOVE:
	           break;
	        case MotionEvent.ACTION_UP:
	           break;
	        default:
	           retval = super.onTouchEvent(event);
	    }
	    return retval;
	}
	
	/**
	 * Sideways images are checked before upward ones, each newest first, matching what is painted
	 * on top. The first hit returns, so one touch pops at most one image; already-popped
	 * PlayImages report no hit, so a touch passes through them.
	 */
	private void handleActionDown(final MotionEvent event) {
		synchronized(IMAGE_LOCK) {
			//Sideways images on top so check these first
			for (SidewaysPlayImage sidewaysPlayImage : reversedSidewaysPlayImages) {
				if (handleActionDown(event, sidewaysPlayImage)) {
					return;
				}
			}
			for (PlayImage playImage : reversedPlayImages) {
				if (handleActionDown(event, playImage)) {
					return;
				}
			}
		}
	}
	
	private boolean handleActionDown(final MotionEvent event, PlayImage playImage) {
		// Touch coordinates are floats; truncating them to int pixels matches the image bounds.
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		
		return playImage.handleActionDown(eventX, eventY);
	}
	
	private boolean handleActionDown(final MotionEvent event, SidewaysPlayImage sidewaysPlayImage) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		
		return sidewaysPlayImage.handleActionDown(eventX, eventY);
	}
}
