/*
 * Static wrappers that send debug, info and warning messages to Android's Log under one shared
 * tag, so output from these calls can be filtered together.
 */
package au.com.veltelor.android.babygames.bubblepop.utils;

import android.util.Log;

public class BubblePopLogger {

    private static final String TAG = "BUBBLE_POP>";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Short alias that routes through debug, so both names log identically.
     */
    public static void d(String message) {
        debug(message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
