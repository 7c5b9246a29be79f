/*
 * A JukeboxPlayer whose play and stop calls do nothing, so no MediaPlayer is ever created.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import android.app.Activity;

public class NullJukeboxPlayer extends JukeboxPlayer
{
	public NullJukeboxPlayer(Activity activity)
	{
		super(activity);
	}

	@Override
	public void playNext(){}

	@Override
	public void stopMusic(){}

}
