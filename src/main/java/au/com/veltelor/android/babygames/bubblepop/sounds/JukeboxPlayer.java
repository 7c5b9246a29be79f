/*
 * Plays songs back to back with MediaPlayer. playNext asks JukeboxSong for a song, creates a
 * player for it and starts it. The completion listener releases that player and calls playNext
 * again, so playback continues until stopMusic stops and releases the current player.
 */
package au.com.veltelor.android.babygames.bubblepop.sounds;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class JukeboxPlayer
{
	private MediaPlayer mediaPlayer;
	public final Activity activity;

	public JukeboxPlayer(Activity activity)
	{
		this.activity = activity;
	}

	public void playNext()
	{
		JukeboxSong song = JukeboxSong.getNext();

		mediaPlayer = MediaPlayer.create(activity, song.getSoundResourceId());
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setVolume(10f, 10f);
		mediaPlayer.setLooping(false);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mediaPlayer)
			{

				if (JukeboxPlayer.this.mediaPlayer != null)
				{
					JukeboxPlayer.this.mediaPlayer.release();
					JukeboxPlayer.this.mediaPlayer = null;
				}

				// Chains to the following song and replaces the field with a new player.
				playNext();
			}
		});
		mediaPlayer.start();
	}

	public void stopMusic()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
       		mediaPlayer = null;
		}
	}
}
