/*
 * Keeps three app settings in one private SharedPreferences file: how many times the app was
 * opened, whether the rating prompt is still enabled, and whether sound plays. Each accessor
 * reopens the file through the stored Context, and each setter commits synchronously before
 * returning.
 */
package au.com.veltelor.android.babygames.bubblepop.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BubblePreferences {

    private static final String PREFERENCE_FILE = "au.com.veltelor.android.babygames.bubblepop.PreferenceFile";
    private static final String TIMES_OPENED = "TIMES_OPENED";
    private static final String RATING_SHOWN = "RATING_SHOWN";
    private static final String PLAY_SOUND = "PLAY_SOUND";
    private final Context context;


    public BubblePreferences(Context context) {
        this.context = context;
    }

    public int getTimesOpened() {
        return getPreferences().getInt(TIMES_OPENED, 0);
    }

    public void incrementTimesOpened() {
        // Starts from 0 when no count is stored, so the first call writes 1.
        int timesOpened = getTimesOpened();
        timesOpened++;
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(TIMES_OPENED, timesOpened);
        editor.commit();
    }

    public boolean isRatingShown() {
        // Defaults to true, so the rating prompt counts as enabled until disableRating stores
        // false.
        return getPreferences().getBoolean(RATING_SHOWN, true);
    }

    public void disableRating() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(RATING_SHOWN, false);
        editor.commit();
    }

    public boolean isPlaySound() {
        // Sound is on until setPlaySound stores false.
        return getPreferences().getBoolean(PLAY_SOUND, true);
    }

    public void setPlaySound(boolean playSound) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(PLAY_SOUND, playSound);
        editor.commit();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
    }
}
