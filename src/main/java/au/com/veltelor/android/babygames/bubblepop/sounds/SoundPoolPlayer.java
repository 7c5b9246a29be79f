/*
 * Plays short sounds through the shared SoundPoolCache pool, starting a new thread for each
 * request. It retries because SoundPool.play returns 0 when a sample is not ready. Each stream ID
 * that starts successfully is recorded so stopAll can stop them all later.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import android.app.Activity;
import android.media.SoundPool;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SoundPoolPlayer
{
	/**
	 * Milliseconds that loadAndPlay keeps retrying after a reload before it gives up.
	 */
	public static final int MAX_TIME_TO_RETRY = 4000;

	private Set<Integer> playedSoundResponses;
	private final Activity activity;

	public SoundPoolPlayer(Activity activity)
	{
		this.activity = activity;
		playedSoundResponses = Collections.synchronizedSet(new HashSet<Integer>());
	}

	public void stopAll()
	{
		SoundPool soundPool = SoundPoolCache.INSTANCE.getSoundPool();
		// the play threads add to the set while this walks it
		synchronized (playedSoundResponses)
		{
			for (Integer soundResponse : playedSoundResponses)
			{
				soundPool.stop(soundResponse);
			}
		}
	}

	/**
	 * If the cache has no sample ID, the sound is loaded and then retried. If a cached ID exists
	 * but play fails, the resource is reloaded and retried. The work runs on its own thread
	 * because loadAndPlay loops without pausing.
	 */
	public void playReliably(final int soundResource)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				SoundPool soundPool = SoundPoolCache.INSTANCE.getSoundPool();

				Integer theSound = SoundPoolCache.INSTANCE.load(soundResource);
				if (theSound == null)
				{
					loadAndPlay(soundPool, soundResource);
				}
				else
				{
					if (playOrFail(soundPool, theSound))
					{
						loadAndPlay(soundPool, soundResource);
					}
				}
			}
		}.start();

	}

	private void loadAndPlay(SoundPool soundPool, int soundResource)
	{
		// Removing the entry first forces preLoad to call SoundPool.load again rather than return
		// the old ID.
		SoundPoolCache.INSTANCE.remove(soundResource);
		Integer theSound = SoundPoolCache.INSTANCE.preLoad(activity, soundResource);
		long start = System.currentTimeMillis();
		Log.i("===========+>", "Trying to play reliably " + start);
		// Retries play until it succeeds or more than 4000 ms have passed, so a sound that never
		// becomes ready is dropped after about four seconds.
		while (playOrFail(soundPool, theSound))
		{
			long now = System.currentTimeMillis();
			long duration = now - start;
			Log.d("===========+>", "failed after " + duration);
			if (duration > MAX_TIME_TO_RETRY)
			{
				break;
			}
		}
	}

	private boolean playOrFail(SoundPool soundPool, int theSound)
	{
		int playResponse = soundPool.play(theSound, .9f, .9f, 1, 0, 1f);
		// SoundPool.play returns a stream ID above zero on success and 0 on failure.
		boolean fail = playResponse < 1;
		if (!fail)
		{
			playedSoundResponses.add(playResponse);
		}
		return fail;
	}
}
