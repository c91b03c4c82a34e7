package language

import android.content.DialogInterface
import com.prilavex.musicclock.ui.MainActivity
import events.AppEvent
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import repository.CommonRepository

/**
 * Saves the picked clock language when it differs from the current one. The clock pages redraw on
 * the preference change; wallpapers, widgets and the screen saver on the settings event.
 */
class SaveLanguageListener(
    private val currentLanguage: Int,
    private val selected: Ref.IntRef,
    private val repository: CommonRepository,
    private val activity: MainActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Picking the current language again writes nothing and posts no event.
        if (selected.element != currentLanguage) {
            repository.preferences.setClockLanguage(selected.element)
            // The event is posted after the write, so subscribers that read the setting see the
            // new language.
            EventBus.getDefault().post(AppEvent.SettingUpdate)
        }
    }
}
