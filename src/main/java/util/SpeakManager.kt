package util

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import config.WatchSettings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Speaks the current time by text-to-speech: at the chosen intervals between the chosen start and
 * end time (announceTimeIfDue, called about once a second), and on request (a wallpaper tap).
 */
class SpeakManager(private val context: Context, private val settings: WatchSettings) {
    /**
     * Null only until init runs initTextToSpeech. Nothing here clears it again.
     */
    private var tts: TextToSpeech? = null

    init {
        initTextToSpeech()
    }

    /** Periodic announcements are on, so the service that calls announceTimeIfDue must keep running. */
    fun isPlaying(): Boolean = settings.isSpeakTimePeriodically

    fun getCurrentTime(): String {
        // Locale.US keeps digits and the AM/PM marker in a fixed form whatever the device locale.
        val timeFormat = SimpleDateFormat(if (settings.is12HourFormat) "hh:mm a" else "HH:mm", Locale.US)
        return timeFormat.format(Calendar.getInstance().getTime())
    }

    fun initTextToSpeech() {
        if (tts == null) {
            // Created only while tts is null, so repeated calls make a single engine.
            tts = TextToSpeech(context) { status ->
                if (status != TextToSpeech.ERROR) {
                    // Falls back to English unless the engine has the device locale's language
                    // (a country or variant match is better still).
                    val lang: Locale = if (tts!!.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) Locale.getDefault() else Locale.ENGLISH
                    // The result of setLanguage is ignored; if the language is refused, the engine
                    // keeps its own default.
                    tts!!.setLanguage(lang)
                    // This runs the announcement check that the first announceTimeIfDue skipped
                    // while the engine was starting.
                    announceTimeIfDue()
                }
            }
        }
    }

    /** Speaks the current time when it falls on an enabled interval between the configured start and end times. */
    fun announceTimeIfDue() {
        if (tts == null) {
            // Returning here means the first call only starts the engine; the init callback runs
            // this check again once the engine is ready.
            initTextToSpeech()
            return
        }
        // Skipping while speaking stops a second trigger in the same window from cutting off the
        // first announcement.
        if (tts!!.isSpeaking) return
        // Checked after isSpeaking, so turning the setting off does not cut short an announcement
        // already playing.
        if (!settings.isSpeakTimePeriodically) return

        // One Calendar read, so hour, minute and second all come from the same instant.
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val startTimeString = settings.speakTimeStartTime
        val endTimeString = settings.speakTimeEndTime

        // Stored times must be "H:M" with numeric parts, or the parse below throws.
        val startParts: List<String> = startTimeString.split(":")
        val endParts: List<String> = endTimeString.split(":")
        // "7:30" and "07:30" both give 7 and 30. A missing ":" makes index 1 throw.
        val startHour = Integer.parseInt(startParts[0])
        val startMinute = Integer.parseInt(startParts[1])
        val endHour = Integer.parseInt(endParts[0])
        val endMinute = Integer.parseInt(endParts[1])

        // Times are compared in whole minutes with both ends inclusive, so "10:01" to "19:01"
        // covers 10:01:00 through 19:01:59; a start later than the end never matches.
        val isAfterStart = hour > startHour || hour == startHour && minute >= startMinute
        val isBeforeEnd = hour < endHour || hour == endHour && minute <= endMinute

        if (isAfterStart && isBeforeEnd) {
            // The second <= 1 window lets a caller that fires once per second or so hit each mark at
            // most twice; QUEUE_FLUSH and the isSpeaking check keep that from being heard twice.
            val match5 = second <= 1 && minute % 5 == 0 && settings.isInterval5minute
            val match10 = second <= 1 && minute % 10 == 0 && settings.isInterval10minute
            val match15 = second <= 1 && minute % 15 == 0 && settings.isInterval15minute
            val match20 = second <= 1 && minute % 20 == 0 && settings.isInterval20minute
            // 25 divides 0, 25 and 50, so this interval speaks three times an hour.
            val match25 = second <= 1 && minute % 25 == 0 && settings.isInterval25minute
            val match30 = second <= 1 && minute % 30 == 0 && settings.isInterval30minute
            // Since minute is 0..59, the 45 and 50 intervals also match at minute 0, so they fire at
            // :00 as well as :45 or :50.
            val match45 = second <= 1 && minute % 45 == 0 && settings.isInterval45minute
            val match50 = second <= 1 && minute % 50 == 0 && settings.isInterval50minute
            // This is the only interval enabled by default, so a fresh install speaks on the hour.
            val match60 = second <= 1 && minute == 0 && settings.isInterval1hour

            // Several matching intervals still give a single announcement.
            val isIntervalDue = match5 || match10 || match15 || match20 || match25 || match30 || match45 || match50 || match60
            if (isIntervalDue) speak(getCurrentTime())
        }
    }

    /**
     * QUEUE_FLUSH drops whatever is playing or queued. speak throws if tts is null.
     */
    fun speak(text: String) {
        // The four-argument speak is used only on LOLLIPOP and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        else tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }
}
