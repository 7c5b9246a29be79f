/*
 * Holds one shared SoundPool and maps raw resource IDs to the sample IDs the pool returned when it
 * loaded them. Every public method is synchronized. Each accessor calls initialize when either the
 * pool or the map is missing, so callers always get a pool. initialize releases any old pool and
 * starts with an empty map. preLoad loads a resource only on first request, load only looks an
 * entry up, and remove drops an entry so the next preLoad loads that resource again.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum SoundPoolCache
{
	INSTANCE;

	private SoundPool soundPool;
	private Map<Integer, Integer> rawResourceToPoolResource;

	public synchronized SoundPool initialize()
	{
		release();
        rawResourceToPoolResource = new HashMap<Integer, Integer>();
        // Allows up to 10 simultaneous streams on the music stream; the last argument is the
        // sample-rate-converter quality, where 0 is the default.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		return soundPool;
	}

	public synchronized void release()
	{
        if (soundPool != null)
		{
            soundPool.release();
			soundPool = null;
		}
	}

	public synchronized SoundPool getSoundPool()
	{
		checkInitialized();
		return soundPool;
	}

	public synchronized Integer load(int rawResource)
	{
		checkInitialized();
		return rawResourceToPoolResource.get(rawResource);
	}

	public synchronized Integer preLoad(Context context, int rawResource)
	{
		checkInitialized();
		Integer poolResource = rawResourceToPoolResource.get(rawResource);
		if (poolResource == null)
		{
			// SoundPool.load returns the sample ID at once but loads in the background, so playing
			// the sample straight away can fail until loading finishes.
			poolResource = soundPool.load(context, rawResource, 1);
			Log.d(getClass().getName(), "Pre-Loaded sound [" + rawResource + "]");
			rawResourceToPoolResource.put(rawResource, poolResource);
		}
		else
		{
			Log.d(getClass().getName(), "Alread loaded [" + rawResource + "]. Ignoring...");
		}
		return poolResource;
	}

	public synchronized void remove(int rawResource)
	{
		Log.d(getClass().getName(), "Pre-Loaded sound [" + rawResource + "] has failed. Removing from cache");
		checkInitialized();
		rawResourceToPoolResource.remove(rawResource);
	}

	private void checkInitialized()
	{
		if (rawResourceToPoolResource == null || soundPool == null)
		{
			initialize();
		}
	}
}
