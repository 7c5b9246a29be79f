/*
 * Maps each of the fourteen songs to its raw audio resource and deals the songs in an order that
 * is shuffled once at class load. Every fourteen calls to getNext repeat that order, so no song
 * plays twice within a cycle. JukeboxPlayer uses this to choose each next song.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import au.com.veltelor.android.babygames.bubblepop.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

public enum JukeboxSong
{
	SHEEP  (R.raw.baa_baa_black_sheep),
	DUCKS  (R.raw.five_little_ducks),
	DUKE   (R.raw.grand_old_duke),
	HICKORY(R.raw.hickory_dickory_dock),
	HAPPY  (R.raw.if_you_are_happy),
	JACK   (R.raw.jack_and_jill),
	MACDONALD(R.raw.old_macdonald),
	PORRIDGE(R.raw.porridge_hot),
	ROSES  (R.raw.ring_a_ring_of_roses),
	ROW    (R.raw.row_row_your_boat),
	MICE   (R.raw.three_blind_mice),
	TOM    (R.raw.tom_the_pipers_son),
	BUS    (R.raw.wheels_on_the_bus),
	DOG    (R.raw.where_has_my_dog_gone);

	private static final LinkedList<JukeboxSong> RANDOMS = new LinkedList<JukeboxSong>(Arrays.asList(values()));
	static
	{
		Collections.shuffle(RANDOMS);
	}

	/**
	 * Takes the head of the queue and appends it to the tail. It is synchronized so the two list
	 * operations act as one rotation for concurrent callers.
	 */
	public static synchronized JukeboxSong getNext()
	{
		JukeboxSong next = RANDOMS.removeFirst();
		RANDOMS.addLast(next);
		return next;
	}

	private int soundResourceId;

	private JukeboxSong(int soundResourceId)
	{
		this.soundResourceId = soundResourceId;
	}

	public int getSoundResourceId()
	{
		return soundResourceId;
	}
}
