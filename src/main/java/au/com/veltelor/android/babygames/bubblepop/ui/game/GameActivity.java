/*
 * Runs the game screen. `onCreate` loads the layout and creates the sound-effect player. It picks
 * a real or a no-op jukebox from the sound preference, and wires up the skip button and the four
 * sound-effect views. Each `onResume` puts a freshly built `PlayArea` into the container and
 * starts the next track. `onPause` stops the sound effects, the music and that `PlayArea`. A tap
 * on any sound-effect view takes the next animal sound, shows its image under an animation, and
 * plays the sound. The animation's end listener hides the image again.
 */
package au.com.veltelor.android.babygames.bubblepop.ui.game;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import au.com.veltelor.android.babygames.bubblepop.R;
import au.com.veltelor.android.babygames.bubblepop.sounds.AnimalSounds;
import au.com.veltelor.android.babygames.bubblepop.sounds.JukeboxPlayer;
import au.com.veltelor.android.babygames.bubblepop.sounds.NullJukeboxPlayer;
import au.com.veltelor.android.babygames.bubblepop.sounds.SoundPoolPlayer;
import au.com.veltelor.android.babygames.bubblepop.ui.AbstractBubblePopActivity;

public class GameActivity extends AbstractBubblePopActivity {

	private SoundPoolPlayer soundPoolPlayer;	
	private JukeboxPlayer jukeboxPlayer;
	private PlayArea playArea;

	private ViewGroup game_play_container;
	private View game_sound_effect_1;
	private View game_sound_effect_2;
	private View game_sound_effect_3;
	private View game_sound_effect_4;
	private ImageView game_animal_sound_effect_image;
	private ImageButton game_jukebox_next_button;
	
	/**
	 * One listener is shared by every tap's animation. Only the end event matters: it hides the
	 * image once the animation has run its course.
	 */
	private Animation.AnimationListener animalSoundEffectImageListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			hideAnimalSoundEffectImage();
		}
	};	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		this.soundPoolPlayer = new SoundPoolPlayer(this);		
		this.game_animal_sound_effect_image = findViewById(R.id.game_animal_sound_effect_image);
		
		// With sound turned off, a `NullJukeboxPlayer` keeps the field non-null. That way
		// `onResume`, `onPause` and the skip button can call it without checks.
		if (getBubblePreferences().isPlaySound()) {
			this.jukeboxPlayer = new JukeboxPlayer(this);
		} else {
			this.jukeboxPlayer = new NullJukeboxPlayer(this);
		}
		this.game_play_container = this.findViewById(R.id.game_play_container);
		
		// Both helpers look up views, so they must run after `setContentView`.
		initializeJukeboxButton();
		initializeSoundEffectButtons();
	}
	
	private void initializeSoundEffectButtons() {
		game_sound_effect_1 = findViewById(R.id.game_sound_effect_1);
		game_sound_effect_2 = findViewById(R.id.game_sound_effect_2);
		game_sound_effect_3 = findViewById(R.id.game_sound_effect_3);
		game_sound_effect_4 = findViewById(R.id.game_sound_effect_4);
		
		// Each view gets its own listener instance, but `onClick` ignores which view was tapped,
		// so all four behave the same.
		game_sound_effect_1.setOnClickListener(new SoundEffectOnClickListener());
		game_sound_effect_2.setOnClickListener(new SoundEffectOnClickListener());
		game_sound_effect_3.setOnClickListener(new SoundEffectOnClickListener());
		game_sound_effect_4.setOnClickListener(new SoundEffectOnClickListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new `PlayArea` is built on every resume. `removeAllViews` drops the previous one, so
		// the container only ever holds the current instance. `onPause` relies on this field
		// having been set here.
		this.playArea = new PlayArea(this, game_play_container);
		game_play_container.removeAllViews();
		game_play_container.addView(this.playArea);
		
		this.jukeboxPlayer.playNext();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.soundPoolPlayer.stopAll();
		this.jukeboxPlayer.stopMusic();
		this.playArea.stopSafely();
	}
	
	private void initializeJukeboxButton() {
		// Visibility follows the same preference that chose the jukebox in `onCreate`, so the
		// button is hidden whenever the no-op player is in use.
		boolean playSound = getBubblePreferences().isPlaySound();
		
		this.game_jukebox_next_button = findViewById(R.id.game_jukebox_next_button);
		this.game_jukebox_next_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Stopping before `playNext` makes the button skip straight to the next track.
				GameActivity.this.jukeboxPlayer.stopMusic();
				GameActivity.this.jukeboxPlayer.playNext();				
			}
		});

		if (playSound) {
			game_jukebox_next_button.setVisibility(View.VISIBLE);
		} else {
			game_jukebox_next_button.setVisibility(View.GONE);
		}
	}	
	
	private class SoundEffectOnClickListener implements View.OnClickListener {
				
		@Override
		public void onClick(final View v) {
			// Cancels any animation still running from an earlier tap, so a quick second tap
			// restarts it with the new image.
			game_animal_sound_effect_image.clearAnimation();
			
			final AnimalSounds animalSound = AnimalSounds.getNext();

			Animation animation_sound_effect_image = AnimationUtils.loadAnimation(GameActivity.this, R.anim.animation_sound_effect_image);
			animation_sound_effect_image.setAnimationListener(animalSoundEffectImageListener);
			game_animal_sound_effect_image.startAnimation(animation_sound_effect_image);
			// Visibility must be restored here because `hideAnimalSoundEffectImage` leaves the
			// view `GONE`.
			game_animal_sound_effect_image.setVisibility(View.VISIBLE);
			game_animal_sound_effect_image.setImageResource(animalSound.getImageResourceId());
			
			soundPoolPlayer.playReliably(animalSound.getSoundEffectId());
		}
	}
	
	/**
	 * Reached from the shared animation listener when an animation ends.
	 */
	private void hideAnimalSoundEffectImage() {
		game_animal_sound_effect_image.setVisibility(View.GONE);
		game_animal_sound_effect_image.clearAnimation();
	}
	
}
