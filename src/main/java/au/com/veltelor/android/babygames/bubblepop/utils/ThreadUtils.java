/*
 * Pauses the calling thread without making callers handle InterruptedException; an interrupt just
 * cuts the pause short.
 */
package au.com.veltelor.android.babygames.bubblepop.utils;

public class ThreadUtils {
    public static void sleepSafely(long durationInMilliseconds) {
        try {
            Thread.sleep(durationInMilliseconds);
        } catch (InterruptedException exception) {
            //nothing to do
        }
    }
}
