package events

/**
 * Events posted on the app's one EventBus (org.greenrobot.eventbus.EventBus.getDefault()).
 */
object AppEvent {
    /** Posted by the settings dialog after a setting is saved; faces, wallpapers and widgets redraw. */
    object SettingUpdate

    /** Posted when the widget service is asked to start while it already runs. */
    object ServiceActionEvent
}
