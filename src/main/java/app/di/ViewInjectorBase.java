package app.di;

import com.prilavex.musicclock.widget.CircleAlarmTimerView;
import com.prilavex.musicclock.widget.ViewClock;

import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The view component and the injection of each injected view.
 */
public abstract class ViewInjectorBase implements ViewComponent, GeneratedComponent {

    /**
     * CircleAlarmTimerView calls this from its init block, before it reads commonRepository.
     */
    public abstract void injectCircleAlarmTimerView(CircleAlarmTimerView view);

    public abstract void injectViewClock(ViewClock view);
}
