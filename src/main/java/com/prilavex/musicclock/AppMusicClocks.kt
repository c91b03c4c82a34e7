/*
 * Sets up the process-wide application object: on creation it publishes itself in a static field,
 * runs ad and builder setup, points AppPreferences at a package-named preference file, and then
 * starts one shared TextToSpeech engine. The engine's init callback picks a language and at once
 * calls announceTimeIfDue. That method reads the start and end times and the interval flags from
 * AppPreferences and passes the formatted current time to speak. The companion fields tts and
 * instance are shared by all callers, and preferences are assigned before the engine starts
 * because its callback reads them.
 */
package com.prilavex.musicclock

import android.graphics.Typeface
import android.os.Build
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import app.music.clock.ads.AdProvider
import app.music.clock.prefs.AppPreferences
import com.facebook.ads.AudienceNetworkAds
import e.e.b.b.a.l_2
import e.f.t1
import h.t.f
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AppMusicClocks : f() {
    lateinit var adProvider: AdProvider

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because getInstance throws until this line has run.
        instance = this

        l_2.a(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        AudienceNetworkAds.initialize(this)
        adProvider = AdProvider(this)

        val builder = t1.F(this)
        builder.a(t1.q_2.Notification)
        builder.c(true)
        builder.b()

        var packageName: String? = getPackageName()
        if (TextUtils.isEmpty(packageName)) packageName = getPackageName()
        // Mode 0 is Context.MODE_PRIVATE, and the file is named after the package.
        AppPreferences.sharedPreferences = getSharedPreferences(packageName!!, 0)

        // Runs after the preferences are assigned, since the init callback reads them through
        // announceTimeIfDue.
        initTextToSpeech()
    }

    fun getCurrentTime(): String {
        // At 14:05 this gives "02:05 PM" when is12hr is true or unset, and "14:05" otherwise;
        // Locale.US keeps the AM/PM marker in English.
        val timeFormat = SimpleDateFormat(if (AppPreferences.getBoolean("is12hr", true)) "hh:mm a" else "HH:mm", Locale.US)
        return timeFormat.format(Calendar.getInstance().getTime())
    }

    /**
     * Each call loads a new Typeface from the asset path held in a string resource; indices
     * outside 0..4, such as -1 or 5, give SANS_SERIF.
     */
    fun getTypefaceForIndex(index: Int): Typeface {
        return when (index) {
            0 -> Typeface.createFromAsset(assets, resources.getString(R.string.english_MyriadPro_Regular))
            1 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfLoveLetters))
            2 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfDigitaldreamSkew))
            3 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfMonumentA))
            4 -> Typeface.createFromAsset(assets, resources.getString(R.string.tfLittleLordFontleroy))
            else -> Typeface.SANS_SERIF
        }
    }

    fun initTextToSpeech() {
        // Keeps a single shared engine, so later calls do nothing once one exists.
        if (tts == null) {
            tts = TextToSpeech(applicationContext) { status ->
                if (status != TextToSpeech.ERROR) {
                    // Falls back to English unless the engine has the device locale's language
                    // (a country or variant match is better still).
                    val lang: Locale = if (tts!!.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) Locale.getDefault() else Locale.ENGLISH
                    tts!!.setLanguage(lang)
                    // On ERROR no language is set and nothing is announced.
                    announceTimeIfDue()
                }
            }
        }
    }

    /** Speaks the current time when it falls on an enabled interval between the configured start and end times. */
    fun announceTimeIfDue() {
        // With no engine this only starts one, and the init callback runs the check again.
        if (tts == null) {
            initTextToSpeech()
            return
        }
        // Avoids cutting off a running announcement, since speak flushes the queue.
        if (tts!!.isSpeaking) return

        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val second = calendar.get(Calendar.SECOND)
        val startTimeString = AppPreferences.getString("starttimedata", "10:01") as String
        val endTimeString = AppPreferences.getString("endtimedata", "19:01") as String

        val startParts: List<String> = startTimeString.split(":")
        val endParts: List<String> = endTimeString.split(":")
        // Times are "H:mm" strings; a part that is not a number makes parseInt throw
        // NumberFormatException.
        val startHour = Integer.parseInt(startParts[0])
        val startMinute = Integer.parseInt(startParts[1])
        val endHour = Integer.parseInt(endParts[0])
        val endMinute = Integer.parseInt(endParts[1])

        // Both bounds include their minute: with 10:01 to 19:01, 10:00 is out and 10:01 and 19:01
        // are in. A window that crosses midnight, such as 22:00 to 06:00, matches no time at all.
        val isAfterStart = hour > startHour || hour == startHour && minute >= startMinute
        val isBeforeEnd = hour < endHour || hour == endHour && minute <= endMinute

        if (isAfterStart && isBeforeEnd) {
            // The second <= 1 window lets a caller that fires once per second or so hit each mark at
            // most twice; QUEUE_FLUSH and the isSpeaking check keep that from being heard twice.
            val match5 = second <= 1 && minute % 5 == 0 && AppPreferences.getBoolean("Interval5minute", false)
            val match10 = second <= 1 && minute % 10 == 0 && AppPreferences.getBoolean("Interval10minute", false)
            val match15 = second <= 1 && minute % 15 == 0 && AppPreferences.getBoolean("Interval15minute", false)
            val match20 = second <= 1 && minute % 20 == 0 && AppPreferences.getBoolean("Interval20minute", false)
            val match25 = second <= 1 && minute % 25 == 0 && AppPreferences.getBoolean("Interval25minute", false)
            val match30 = second <= 1 && minute % 30 == 0 && AppPreferences.getBoolean("Interval30minute", false)
            // Since minute is 0..59, the 45 and 50 intervals also match at minute 0, so they fire at
            // :00 as well as :45 or :50.
            val match45 = second <= 1 && minute % 45 == 0 && AppPreferences.getBoolean("Interval45minute", false)
            val match50 = second <= 1 && minute % 50 == 0 && AppPreferences.getBoolean("Interval50minute", false)
            // Only the hourly flag defaults to true, so with default settings only 11:00 through
            // 19:00 are spoken, because 10:00 falls before the 10:01 start.
            val match60 = second <= 1 && minute == 0 && AppPreferences.getBoolean("Interval1hour", true)

            // Any one match is enough. At 10:30:00 with only the 10-minute flag on, match10 holds
            // because 30 % 10 == 0.
            val isIntervalDue = match5 || match10 || match15 || match20 || match25 || match30 || match45 || match50 || match60
            if (isIntervalDue) speak(getCurrentTime())
        }
    }

    fun speak(text: String) {
        // From API 21 the overload with an utterance id (null here) is used, and older releases
        // use the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
        else tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }

    companion object Companion {
        @JvmField
        var instance: AppMusicClocks? = null

        @JvmField
        var tts: TextToSpeech? = null

        /** Returns the running application; fails if it has not been created yet. */
        @Synchronized
        fun getInstance(): AppMusicClocks = instance!!
    }
}
