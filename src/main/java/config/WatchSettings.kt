package config

import android.content.Context
import android.graphics.Color
import com.prilavex.musicclock.R
import preferences.PreferenceStore
import preferences.PreferenceStore.Companion as Key

/**
 * The one settings class: every member reads its preference live from the store, so a change
 * written through PreferenceStore shows on the next frame.
 */
class WatchSettings(val context: Context, val store: PreferenceStore) {
    /**
     * This is a getter, so every read goes through store.preferences again instead of holding a
     * copy.
     */
    private val prefs get() = store.preferences

    /**
     * The colours are packed ARGB ints. Each default applies while its key is absent, including
     * after resetSettings removes it.
     */
    val backgroundColor: Int get() = prefs.getInt(Key.BACKGROUND_COLOR, Color.BLACK)
    val secondColor: Int get() = prefs.getInt(Key.SECOND_COLOR, Color.RED)
    val minuteHourColor: Int get() = prefs.getInt(Key.MINUTE_HOUR_COLOR, Color.WHITE)
    val dialerNumberColor: Int get() = prefs.getInt(Key.DIALER_NUMBER_COLOR, Color.WHITE)
    val labelColor: Int get() = prefs.getInt(Key.LABEL_COLOR, Color.WHITE)
    val digitalClockColor: Int get() = prefs.getInt(Key.DIGITAL_CLOCK_COLOR, Color.WHITE)
    val dateColor: Int get() = prefs.getInt(Key.DATE_COLOR, Color.WHITE)
    val batteryColor: Int get() = prefs.getInt(Key.BATTERY_COLOR, Color.WHITE)
    val batteryLevelColor: Int get() = prefs.getInt(Key.BATTERY_LEVEL_COLOR, Color.GREEN)

    /** Show the second hand (and the seconds of the info face). */
    val showSeconds: Boolean get() = prefs.getBoolean(Key.SHOW_SECOND, true)
    val isTailHandShow: Boolean get() = prefs.getBoolean(Key.TAIL_HAND_SHOW, true)
    val isShowHandMarker: Boolean get() = prefs.getBoolean(Key.SHOW_HAND_MARKER, true)
    val isShowDialerNumber: Boolean get() = prefs.getBoolean(Key.SHOW_DIALER_NUMBER, true)
    val isDigitalClockShow: Boolean get() = prefs.getBoolean(Key.DIGITAL_CLOCK_SHOW, false)
    val isDateShow: Boolean get() = prefs.getBoolean(Key.DATE_SHOW, true)
    val isBatteryShow: Boolean get() = prefs.getBoolean(Key.BATTERY_SHOW, false)
    val isSlideToUnlockLabelHidden: Boolean get() = prefs.getBoolean(Key.SLIDE_TO_UNLOCK_LABEL_HIDDEN, false)

    val isSpeakTime: Boolean get() = prefs.getBoolean(Key.SPEAK_TIME, true)
    val isSpeakTimePeriodically: Boolean get() = prefs.getBoolean(Key.SPEAK_TIME_PERIODICALLY, false)
    val is12HourFormat: Boolean get() = prefs.getBoolean(Key.TIME_FORMAT_12HR, true)
    /**
     * getString returns the given default for an absent key, so the !! holds. The value is
     * hour:minute text such as "10:01".
     */
    val speakTimeStartTime: String get() = prefs.getString(Key.SPEAK_START_TIME, "10:01")!!
    val speakTimeEndTime: String get() = prefs.getString(Key.SPEAK_END_TIME, "19:01")!!
    /**
     * Each interval is a separate flag, so several can be on at once; only the hourly one defaults
     * to on.
     */
    val isInterval5minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_5_MINUTE, false)
    val isInterval10minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_10_MINUTE, false)
    val isInterval15minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_15_MINUTE, false)
    val isInterval20minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_20_MINUTE, false)
    val isInterval25minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_25_MINUTE, false)
    val isInterval30minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_30_MINUTE, false)
    val isInterval45minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_45_MINUTE, false)
    val isInterval50minute: Boolean get() = prefs.getBoolean(Key.INTERVAL_50_MINUTE, false)
    val isInterval1hour: Boolean get() = prefs.getBoolean(Key.INTERVAL_1_HOUR, true)

    val label: String get() = prefs.getString(Key.LABEL, "")!!
    /**
     * fontStyle and handStyle are indexes, 0 until a style is chosen.
     */
    val fontStyle: Int get() = prefs.getInt(Key.FONT_STYLE, 0)
    /** Dial size in percent of the smaller screen side. */
    val size: Int get() = prefs.getInt(Key.SIZE, 100)
    /**
     * The offsets default to 0 and are read as stored, with no range check here.
     */
    val horizontalOffset: Int get() = prefs.getInt(Key.HORIZONTAL_OFFSET, 0)
    val verticalOffset: Int get() = prefs.getInt(Key.VERTICAL_OFFSET, 0)
    /** Drawable resource id of the dial background image. */
    val dialBackgroundResId: Int get() = prefs.getInt(Key.DIAL_BACKGROUND, R.drawable.clock1)
    val handStyle: Int get() = prefs.getInt(Key.HAND_STYLE, 0)

    /** 1 = show on lock, any other value = show on unlock. */
    val screenSaverClock: Int get() = prefs.getInt(Key.SCREEN_SAVER_CLOCK, 0)
    /**
     * resetSettings keeps this key, as it keeps screenSaverPage and clockLanguage, so a reset does
     * not change them.
     */
    val screenSaverEnabled: Boolean get() = prefs.getBoolean(Key.SCREEN_SAVER_ENABLED, false)
    /** The clock page the screen saver shows, -1 for none. */
    val screenSaverPage: Int get() = store.getScreenSaverPage()
    /** Digit style of the clock faces (index into R.array.clock_language). */
    val clockLanguage: Int get() = store.getClockLanguage()

    /** Writes the applied changes to disk now. */
    fun saveSetting() {
        prefs.edit().commit()
    }
}
