/*
 * Implements Clock by returning System.currentTimeMillis(), the wall-clock time in epoch
 * milliseconds.
 */
package app.time;

public final class SystemClock2 implements Clock {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
