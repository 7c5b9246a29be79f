/*
 * Pairs each animal with a raw sound resource and a drawable image, and hands the animals out in
 * an order that is shuffled once when the class loads. After that, every nine calls to getNext
 * return all nine animals in that same order.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import au.com.veltelor.android.babygames.bubblepop.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public enum AnimalSounds
{
	LAMB  (R.raw.lamb, R.drawable.sound_effect_image_lamb),
	TURKEY(R.raw.turkey, R.drawable.sound_effect_image_turkey),
	DUCK  (R.raw.duck, R.drawable.sound_effect_image_duck),
	TOAD  (R.raw.toad, R.drawable.sound_effect_image_toad),
	DOG   (R.raw.bark, R.drawable.sound_effect_image_dog),
	HORSE (R.raw.horse, R.drawable.sound_effect_image_horse),
	COW   (R.raw.moo, R.drawable.sound_effect_image_cow),
	GOAT  (R.raw.goat, R.drawable.sound_effect_image_goat),
	ROOSTER(R.raw.rooster, R.drawable.sound_effect_image_rooster);

	/**
	 * A queue of all constants whose head is the next animal to return; getNext changes it on
	 * every call.
	 */
	private static final LinkedList<AnimalSounds> RANDOMS = new LinkedList<AnimalSounds>(Arrays.asList(values()));
	static
	{
		Collections.shuffle(RANDOMS);
	}

	/**
	 * Moves the head of the queue to its tail, so the tenth call returns the same animal as the
	 * first. The method is synchronized so concurrent callers see each removal and re-add as one
	 * step.
	 */
	public static synchronized AnimalSounds getNext()
	{
		AnimalSounds nextSound = RANDOMS.removeFirst();
		RANDOMS.addLast(nextSound);
		return nextSound;
	}

	private int soundEffectId;
	private int imageResourceId;

	private AnimalSounds(int soundEffectId, int imageResourceId)
	{
		this.soundEffectId = soundEffectId;
		this.imageResourceId = imageResourceId;
	}

	public int getImageResourceId()
	{
		return imageResourceId;
	}

	public int getSoundEffectId()
	{
		return soundEffectId;
	}
}
