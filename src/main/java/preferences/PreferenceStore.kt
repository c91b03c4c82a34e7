/*
 * Turns each app setting into one typed write of a SharedPreferences key named in the companion,
 * plus reads of a few keys. Setters go through put, which opens a fresh editor per call, so each
 * setter is its own write; resetSettings groups all its removals into one. config.WatchSettings
 * reads most of the same keys with its own defaults. The screen-saver page, clock language, launch
 * count, rated and purchased values are read here. A removed or never-written key makes every
 * getter fall back to its default.
 */
package preferences

import android.content.SharedPreferences

/**
 * Writes the app's settings, one preference key each, into the preferences file named after the
 * package. Every write is applied at once, so preference listeners and config.WatchSettings see it
 * on the next frame.
 */
abstract class PreferenceStore(val preferences: SharedPreferences) {

    /**
     * The first apply is the Kotlin scope function, which runs block with the editor as receiver
     * and returns it; the second is Editor.apply, which updates the in-memory values before
     * returning and writes the file in the background, so a reader on the next frame already sees
     * the change.
     */
    private fun put(block: SharedPreferences.Editor.() -> Unit) = preferences.edit().apply(block).apply()

    /**
     * Colors are stored as the int given, unchanged; the fallback when absent, such as a black
     * background or red second hand, comes from WatchSettings.
     */
    fun setBackgroundColor(color: Int) = put { putInt(BACKGROUND_COLOR, color) }
    fun setSecondColor(color: Int) = put { putInt(SECOND_COLOR, color) }
    fun setMinuteHourColor(color: Int) = put { putInt(MINUTE_HOUR_COLOR, color) }
    fun setDialerNumberColor(color: Int) = put { putInt(DIALER_NUMBER_COLOR, color) }
    fun setLabelColor(color: Int) = put { putInt(LABEL_COLOR, color) }
    fun setDigitalClockColor(color: Int) = put { putInt(DIGITAL_CLOCK_COLOR, color) }
    fun setDateColor(color: Int) = put { putInt(DATE_COLOR, color) }
    fun updateBatteryColor(color: Int) = put { putInt(BATTERY_COLOR, color) }
    fun updateBatteryLevelColor(color: Int) = put { putInt(BATTERY_LEVEL_COLOR, color) }

    fun setShowSeconds(show: Boolean) = put { putBoolean(SHOW_SECOND, show) }
    fun updateTailHandVisibility(show: Boolean) = put { putBoolean(TAIL_HAND_SHOW, show) }
    fun updateHandMarker(show: Boolean) = put { putBoolean(SHOW_HAND_MARKER, show) }
    fun updateDialerNumber(show: Boolean) = put { putBoolean(SHOW_DIALER_NUMBER, show) }
    fun setIsDigitalClockShow(show: Boolean) = put { putBoolean(DIGITAL_CLOCK_SHOW, show) }
    fun updateDateVisibility(show: Boolean) = put { putBoolean(DATE_SHOW, show) }
    fun setBatteryShow(show: Boolean) = put { putBoolean(BATTERY_SHOW, show) }
    /** Fed by the "hide slide-to-unlock label" checkbox: true hides the label. */
    fun setSlideToUnlockLabelHidden(hidden: Boolean) = put { putBoolean(SLIDE_TO_UNLOCK_LABEL_HIDDEN, hidden) }

    fun updateSpeakTime(enabled: Boolean) = put { putBoolean(SPEAK_TIME, enabled) }
    fun setSpeakTimePeriodically(enabled: Boolean) = put { putBoolean(SPEAK_TIME_PERIODICALLY, enabled) }
    fun setTimeFormat12Hr(is12Hour: Boolean) = put { putBoolean(TIME_FORMAT_12HR, is12Hour) }
    /**
     * Interval flags are independent booleans, so several can be on at once; SpeakManager checks
     * them only while the periodic flag is set, and only the one-hour flag defaults to true.
     */
    fun setInterval5minute(enabled: Boolean) = put { putBoolean(INTERVAL_5_MINUTE, enabled) }
    fun setInterval10minute(enabled: Boolean) = put { putBoolean(INTERVAL_10_MINUTE, enabled) }
    fun setInterval15minute(enabled: Boolean) = put { putBoolean(INTERVAL_15_MINUTE, enabled) }
    fun setInterval20minute(enabled: Boolean) = put { putBoolean(INTERVAL_20_MINUTE, enabled) }
    fun setInterval25minute(enabled: Boolean) = put { putBoolean(INTERVAL_25_MINUTE, enabled) }
    fun setInterval30minute(enabled: Boolean) = put { putBoolean(INTERVAL_30_MINUTE, enabled) }
    fun setInterval45minute(enabled: Boolean) = put { putBoolean(INTERVAL_45_MINUTE, enabled) }
    fun setInterval50minute(enabled: Boolean) = put { putBoolean(INTERVAL_50_MINUTE, enabled) }
    fun setInterval1hour(enabled: Boolean) = put { putBoolean(INTERVAL_1_HOUR, enabled) }

    fun setText(label: String) = put { putString(LABEL, label) }
    fun updateFontStyle(index: Int) = put { putInt(FONT_STYLE, index) }
    /**
     * No range is enforced here: whatever int is passed is stored and read back as is.
     */
    fun updateSize(size: Int) = put { putInt(SIZE, size) }
    fun setHorizontalOffset(offset: Int) = put { putInt(HORIZONTAL_OFFSET, offset) }
    fun setVerticalOffset(offset: Int) = put { putInt(VERTICAL_OFFSET, offset) }
    /**
     * Stores a drawable resource id; when the key is absent WatchSettings falls back to
     * R.drawable.clock1.
     */
    fun setDialBackgroundResId(resId: Int) = put { putInt(DIAL_BACKGROUND, resId) }
    fun setHandStyle(style: Int) = put { putInt(HAND_STYLE, style) }
    /**
     * Times are stored as text in hours:minutes form, such as "10:01"; SpeakManager splits on the
     * colon and parses both parts as integers, so the string must keep that shape.
     */
    fun setSpeakTimeStartTime(time: String) = put { putString(SPEAK_START_TIME, time) }
    fun setSpeakTimeEndTime(time: String) = put { putString(SPEAK_END_TIME, time) }

    /** Back to the defaults: drops the keys of every setting the settings dialog controls. */
    fun resetSettings() = put {
        // Keys missing from this list survive a reset: the screen-saver enabled flag and page, the
        // clock language, the launch count and the rated and purchased flags. All removals share
        // one editor, so readers see every default together.
        listOf(
            BACKGROUND_COLOR, SECOND_COLOR, MINUTE_HOUR_COLOR, DIALER_NUMBER_COLOR, LABEL_COLOR,
            DIGITAL_CLOCK_COLOR, DATE_COLOR, BATTERY_COLOR, BATTERY_LEVEL_COLOR, SHOW_SECOND,
            TAIL_HAND_SHOW, SHOW_HAND_MARKER, SHOW_DIALER_NUMBER, DIGITAL_CLOCK_SHOW, DATE_SHOW,
            BATTERY_SHOW, SLIDE_TO_UNLOCK_LABEL_HIDDEN, SPEAK_TIME, SPEAK_TIME_PERIODICALLY,
            TIME_FORMAT_12HR, SPEAK_START_TIME, SPEAK_END_TIME, INTERVAL_5_MINUTE, INTERVAL_10_MINUTE,
            INTERVAL_15_MINUTE, INTERVAL_20_MINUTE, INTERVAL_25_MINUTE, INTERVAL_30_MINUTE,
            INTERVAL_45_MINUTE, INTERVAL_50_MINUTE, INTERVAL_1_HOUR, LABEL, FONT_STYLE, SIZE,
            HORIZONTAL_OFFSET, VERTICAL_OFFSET, DIAL_BACKGROUND, HAND_STYLE, SCREEN_SAVER_CLOCK
        ).forEach { remove(it) }
    }

    fun setScreenSaverClock(option: Int) = put { putInt(SCREEN_SAVER_CLOCK, option) }
    fun setScreenSaverEnabled(enabled: Boolean) = put { putBoolean(SCREEN_SAVER_ENABLED, enabled) }
    fun getScreenSaverPage(): Int = preferences.getInt(SCREEN_SAVER_PAGE, -1)
    fun setScreenSaverPage(page: Int) = put { putInt(SCREEN_SAVER_PAGE, page) }
    /**
     * Returns 0 when unset.
     */
    fun getClockLanguage(): Int = preferences.getInt(CLOCK_LANGUAGE, 0)
    fun setClockLanguage(language: Int) = put { putInt(CLOCK_LANGUAGE, language) }

    /**
     * The launch count starts at 0 and changes only through setLaunchCount with the caller's new
     * total; nothing here increments it.
     */
    fun getLaunchCount(): Int = preferences.getInt(LAUNCH_COUNT, 0)
    fun setLaunchCount(count: Int) = put { putInt(LAUNCH_COUNT, count) }
    fun isRated(): Boolean = preferences.getBoolean(RATED, false)
    fun setRated(rated: Boolean) = put { putBoolean(RATED, rated) }
    /**
     * The flag defaults to false, so a fresh install or cleared data reads as not purchased.
     */
    fun isPurchased(): Boolean = preferences.getBoolean(PURCHASED, false)
    fun setPurchased(purchased: Boolean) = put { putBoolean(PURCHASED, purchased) }

    /**
     * These strings are the stored key names that WatchSettings also reads through; changing one
     * leaves values saved under the old name unread, so that setting would seem to reset.
     */
    companion object {
        const val BACKGROUND_COLOR = "backgroundcolor"
        const val SECOND_COLOR = "secondcolor"
        const val MINUTE_HOUR_COLOR = "minutehourcolor"
        const val DIALER_NUMBER_COLOR = "dialernumbercolor"
        const val LABEL_COLOR = "labelcolor"
        const val DIGITAL_CLOCK_COLOR = "digitalclockcolor"
        const val DATE_COLOR = "datecolor"
        const val BATTERY_COLOR = "batterycolor"
        const val BATTERY_LEVEL_COLOR = "batterylevelcolor"
        const val SHOW_SECOND = "showsecond"
        const val TAIL_HAND_SHOW = "showtailhand"
        const val SHOW_HAND_MARKER = "showhandmarker"
        const val SHOW_DIALER_NUMBER = "showdialernumber"
        const val DIGITAL_CLOCK_SHOW = "showdigitalclock"
        const val DATE_SHOW = "showdate"
        const val BATTERY_SHOW = "showbattery"
        /**
         * This key is mixed case, and SharedPreferences keys are case-sensitive, so it must be
         * written exactly as it stands.
         */
        const val SLIDE_TO_UNLOCK_LABEL_HIDDEN = "HideSlideToUnlockLabel"
        const val SPEAK_TIME = "isspeak"
        const val SPEAK_TIME_PERIODICALLY = "isspeakperiodically"
        const val TIME_FORMAT_12HR = "is12hr"
        const val SPEAK_START_TIME = "starttimedata"
        const val SPEAK_END_TIME = "endtimedata"
        const val INTERVAL_5_MINUTE = "Interval5minute"
        const val INTERVAL_10_MINUTE = "Interval10minute"
        const val INTERVAL_15_MINUTE = "Interval15minute"
        const val INTERVAL_20_MINUTE = "Interval20minute"
        const val INTERVAL_25_MINUTE = "Interval25minute"
        const val INTERVAL_30_MINUTE = "Interval30minute"
        const val INTERVAL_45_MINUTE = "Interval45minute"
        const val INTERVAL_50_MINUTE = "Interval50minute"
        const val INTERVAL_1_HOUR = "Interval1hour"
        const val LABEL = "label"
        const val FONT_STYLE = "fontstyle"
        const val SIZE = "clocksize"
        const val HORIZONTAL_OFFSET = "horizontaloffset"
        const val VERTICAL_OFFSET = "verticaloffset"
        const val DIAL_BACKGROUND = "dialbackground"
        const val HAND_STYLE = "handstyle"
        const val SCREEN_SAVER_CLOCK = "screensaverclock"
        const val SCREEN_SAVER_ENABLED = "screensaverenabled"
        const val SCREEN_SAVER_PAGE = "screensaverpage"
        const val CLOCK_LANGUAGE = "clocklanguage"
        const val LAUNCH_COUNT = "launchcount"
        const val RATED = "israted"
        const val PURCHASED = "appPurchase"
    }
}
