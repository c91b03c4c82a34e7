/*
 * Component contract that receives the dial background activity for field injection.
 */
package app.callbacks;

import com.prilavex.musicclock.ui.DialBackgroundChangeActivity;

public interface DialBackgroundInjectTarget {
    void injectDialBackgroundChangeActivity(DialBackgroundChangeActivity activity);
}
