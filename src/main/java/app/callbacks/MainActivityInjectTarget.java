/*
 * Component contract that receives the main activity for field injection.
 */
package app.callbacks;

import com.prilavex.musicclock.ui.MainActivity;

public interface MainActivityInjectTarget {
    void injectMainActivity(MainActivity activity);
}
