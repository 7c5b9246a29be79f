package au.com.veltelor.android.babygames.bubblepop.utils;

/**
 * Generic listener for events
 */
public interface GeneralListener {
    /**
     * Takes no arguments, so any event data must be held by the implementer.
     */
    void onEvent();
}
