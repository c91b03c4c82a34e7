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
        AppPreferences.sharedPreferences = getSharedPreferences(packageName!!, 0)

        initTextToSpeech()
    }

    fun getCurrentTime(): String {
        // Locale.US keeps digits and the AM/PM marker in a fixed form whatever the device locale.
        val sdf = SimpleDateFormat(if (AppPreferences.getBoolean("is12hr", true)) "hh:mm a" else "HH:mm", Locale.US)
        return sdf.format(Calendar.getInstance().getTime())
    }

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
        if (tts == null) {
            tts = TextToSpeech(applicationContext) { status ->
                if (status != TextToSpeech.ERROR) {
                    // Falls back to English unless the engine has the device locale's language
                    // (a country or variant match is better still).
                    val lang: Locale = if (tts!!.isLanguageAvailable(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE) Locale.getDefault() else Locale.ENGLISH
                    tts!!.setLanguage(lang)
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

        val cal = Calendar.getInstance()
        val hh = cal.get(Calendar.HOUR_OF_DAY)
        val mm = cal.get(Calendar.MINUTE)
        val ss = cal.get(Calendar.SECOND)
        val startTimeString = AppPreferences.getString("starttimedata", "10:01") as String
        val endTimeString = AppPreferences.getString("endtimedata", "19:01") as String

        // Stored times must be "H:M" with numeric parts, or the parse below throws.
        val starth_: List<String> = startTimeString.split(":")
        val endth_: List<String> = endTimeString.split(":")
        val starttimehour = Integer.parseInt(starth_[0])
        val starttimemin = Integer.parseInt(starth_[1])
        val endtimehour = Integer.parseInt(endth_[0])
        val endtimemin = Integer.parseInt(endth_[1])

        // Times are compared in whole minutes with both ends inclusive, so "10:01" to "19:01"
        // covers 10:01:00 through 19:01:59; a start later than the end never matches.
        val isAfterStart = hh > starttimehour || hh == starttimehour && mm >= starttimemin
        val isBeforeEnd = hh < endtimehour || hh == endtimehour && mm <= endtimemin

        if (isAfterStart && isBeforeEnd) {
            // The ss <= 1 window lets a caller that fires once per second or so hit each mark at
            // most twice; QUEUE_FLUSH and the isSpeaking check keep that from being heard twice.
            val match5 = ss <= 1 && mm % 5 == 0 && AppPreferences.getBoolean("Interval5minute", false)
            val match10 = ss <= 1 && mm % 10 == 0 && AppPreferences.getBoolean("Interval10minute", false)
            val match15 = ss <= 1 && mm % 15 == 0 && AppPreferences.getBoolean("Interval15minute", false)
            val match20 = ss <= 1 && mm % 20 == 0 && AppPreferences.getBoolean("Interval20minute", false)
            val match25 = ss <= 1 && mm % 25 == 0 && AppPreferences.getBoolean("Interval25minute", false)
            val match30 = ss <= 1 && mm % 30 == 0 && AppPreferences.getBoolean("Interval30minute", false)
            // Since mm is 0..59, the 45 and 50 intervals also match at minute 0, so they fire at
            // :00 as well as :45 or :50.
            val match45 = ss <= 1 && mm % 45 == 0 && AppPreferences.getBoolean("Interval45minute", false)
            val match50 = ss <= 1 && mm % 50 == 0 && AppPreferences.getBoolean("Interval50minute", false)
            // This is the only interval enabled by default, so a fresh install speaks on the hour.
            val match1hr = ss <= 1 && mm == 0 && AppPreferences.getBoolean("Interval1hour", true)

            val hasTimeIntervalSpeech = match5 || match10 || match15 || match20 || match25 || match30 || match45 || match50 || match1hr
            if (hasTimeIntervalSpeech) speak(getCurrentTime())
        }
    }

    fun speak(timeIs: String) {
        // The four-argument speak is used only on LOLLIPOP and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) tts!!.speak(timeIs, TextToSpeech.QUEUE_FLUSH, null, null)
        else tts!!.speak(timeIs, TextToSpeech.QUEUE_FLUSH, null)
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
