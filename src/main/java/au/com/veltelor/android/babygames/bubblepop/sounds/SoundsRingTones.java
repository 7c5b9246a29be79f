/*
 * Maps nine call-number tones to raw resources and returns them in an order that is shuffled once
 * at class load. getRandom cycles through all nine tones before any of them repeats.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import au.com.veltelor.android.babygames.bubblepop.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public enum SoundsRingTones
{
	ONE  (R.raw.call_number_1),
	TWO  (R.raw.call_number_2),
	THREE(R.raw.call_number_3),
	FOUR (R.raw.call_number_4),
	FIVE (R.raw.call_number_5),
	SIX  (R.raw.call_number_6),
	SEVEN(R.raw.call_number_7),
	EIGHT(R.raw.call_number_8),
	NINE (R.raw.call_number_9);

	private static final LinkedList<SoundsRingTones> RANDOM_SOUNDS = new LinkedList<SoundsRingTones>(Arrays.asList(values()));
	static
	{
		Collections.shuffle(RANDOM_SOUNDS);
	}

	/**
	 * Rotates the queue head to the tail, so after nine calls the same sequence starts again.
	 */
	public static SoundsRingTones getRandom()
	{
		SoundsRingTones next = RANDOM_SOUNDS.removeFirst();
		RANDOM_SOUNDS.addLast(next);
		return next;
	}

	private int soundResourceId;

	private SoundsRingTones(int soundResourceId)
	{
		this.soundResourceId = soundResourceId;
	}

	public int getSoundResourceId()
	{
		return soundResourceId;
	}
}
